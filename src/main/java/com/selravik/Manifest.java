package com.selravik;

/**
 * Holds the permission name used with Google Cloud Messaging. Its prefix matches APPLICATION_ID,
 * so it is tied to this application's id.
 */
public final class Manifest {
    public static final class permission {
        /**
         * A permission that is Google Cloud Messaging is used to prevent other
         * applications from receiving the application's messages.  The system should
         * prevent other applications from register and receiving message meant for the
         * application.
         */
        public static final String C2D_MESSAGE = "com.example.us.tipster.permission.C2D_MESSAGE";
    }
}
