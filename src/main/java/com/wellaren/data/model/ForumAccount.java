package com.wellaren.data.model;

/**
 * One forum module's account: the forum's switches, the signed-in user and the open session.
 */
public class ForumAccount {
    public final long moduleId;
    public ForumConfig forumConfig;
    public User user;
    /** The open session with the forum server, a member's or a guest's. */
    public String sessionInfo;

    public ForumAccount(long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchEnabled() {
        return forumConfig != null && "1".equals(forumConfig.guestSearchAllowed);
    }

    public boolean isMessageEnabled() {
        return forumConfig != null && "1".equals(forumConfig.messagesEnabled);
    }

    public boolean isConversationEnabled() {
        return forumConfig != null && "1".equals(forumConfig.conversationsEnabled);
    }

    public boolean isPeopleHidden() {
        return forumConfig != null && "1".equals(forumConfig.peopleHidden);
    }

    /** The forum's switches, "1" for yes. */
    public static class ForumConfig {
        public String signUpAllowed;
        public String guestPeopleAllowed;
        public String guestSearchAllowed;
        public String messagesEnabled;
        public String conversationsEnabled;
        public String peopleHidden;
    }

    public static class User {
        public long userId;
        public String userName;
        public String avatarUrl;
    }
}
