package com.google.android.gms.auth.api.signin;

import android.os.Bundle;

/**
 * Stand-in for Google sign-in's options (sign-in service), under the names that the code calls:
 * what is asked of the sign-in screen, handed to it as extras of its Intent.
 */
public class GoogleSignInOptions {
    /**
     * The default sign-in.
     */
    public static final GoogleSignInOptions f = new GoogleSignInOptions(new Bundle());
    /**
     * The games sign-in.
     */
    public static final GoogleSignInOptions g = new GoogleSignInOptions(new Bundle());

    static {
        g.mRequest.putBoolean("games", true);
    }

    final Bundle mRequest;

    private GoogleSignInOptions(Bundle request) {
        mRequest = request;
    }

    /**
     * The builder.
     */
    public static final class a_2 {
        private final Bundle mRequest;

        public a_2(GoogleSignInOptions options) {
            mRequest = new Bundle(options.mRequest);
        }

        /**
         * Asks for an id token for this server client id.
         */
        public a_2 a(String serverClientId) {
            mRequest.putString("idTokenClientId", serverClientId);
            return this;
        }

        /**
         * Asks for the email address.
         */
        public a_2 b() {
            mRequest.putBoolean("email", true);
            return this;
        }

        /**
         * Asks for a server auth code for this server client id.
         */
        public a_2 b(String serverClientId) {
            mRequest.putString("serverAuthCodeClientId", serverClientId);
            return this;
        }

        public GoogleSignInOptions d() {
            return new GoogleSignInOptions(mRequest);
        }
    }
}
