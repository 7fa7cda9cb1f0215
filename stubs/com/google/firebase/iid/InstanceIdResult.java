// Stand-in for Firebase's InstanceIdResult (the push service can't be had here): the token handed out.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
