package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's sign-in result (sign-in service).
 */
public interface AuthResult {
}
