// Stand-in for Firebase Authentication's signed-in user (not rebuilt): a local anonymous user.
package com.google.firebase.auth;

public class FirebaseUser {

    FirebaseUser() {
    }
}
