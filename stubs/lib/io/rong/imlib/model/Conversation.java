// Stand-in for RongCloud's Conversation (a chat server's conversation record): a snapshot of one
// conversation kept in memory by the RongIM stand-in, with its latest text message.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE, GROUP
    }

    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB, NOTIFY
    }

    private final ConversationType conversationType;
    private final String targetId;
    private final String conversationTitle;
    private final String latestMessageText;

    public Conversation(ConversationType conversationType, String targetId, String conversationTitle, String latestMessageText) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.conversationTitle = conversationTitle;
        this.latestMessageText = latestMessageText;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getConversationTitle() {
        return conversationTitle;
    }

    public String getLatestMessageText() {
        return latestMessageText;
    }
}
