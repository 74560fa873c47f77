// Stand-in for com.google.firebase.iid.InstanceIdResult of the Firebase Android SDK (push
// identity): the result of an instance id request.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
