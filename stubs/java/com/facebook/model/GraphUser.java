// Stand-in for the Facebook SDK 3.x GraphUser (3.x only): the signed-in user's Graph API profile.
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();
}
