/*
 * Links a user, by id and name, to a group and carries an owner flag. Field id holds the group id
 * and usr holds the user id.
 */
package com.jaltalin.seri.models.dtos;

public class ParticipantDto
{
    private int id;
    private int usr;
    private String u;
    private boolean io;

    public int getGroupId() {
        return id;
    }

    public void setGroupId(int id) {
        this.id = id;
    }

    public boolean isOwner() {
        return io;
    }

    public void setOwner(boolean owner) {
        this.io = owner;
    }

    public String getUsername() {
        return u;
    }

    public void setUsername(String username) {
        this.u = username;
    }

    public int getUserId() {
        return usr;
    }

    public void setUserId(int userId) {
        this.usr = userId;
    }
}
