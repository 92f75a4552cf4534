/*
 * Read view shared by members: call number, numeric state and its label.
 */
package com.gardafen.vo;

public interface GroupMember {
    String getCallNum();
    int getState();
    String getStateString();
}
