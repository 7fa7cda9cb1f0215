// Stand-in for Firebase's RemoteMessage: a push message as whoever delivers it builds it.
package com.google.firebase.messaging;

public class RemoteMessage {
    private final String from;
    private final Notification notification;

    public RemoteMessage(String from, Notification notification) {
        this.from = from;
        this.notification = notification;
    }

    public String getFrom() { return from; }

    public Notification getNotification() { return notification; }

    public static class Notification {
        private final String title, body;

        /**
         * The constructor is public here, but Firebase gives Notification no public constructor.
         */
        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() { return title; }

        public String getBody() { return body; }
    }
}
