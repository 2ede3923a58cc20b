/*
 * Describes a group by id, name and invitation token, plus its participant list.
 */
package com.jaltalin.seri.models.dtos;

import java.util.ArrayList;

public class GroupDto
{
    private int id;
    private String n;
    private String inv;
    private ArrayList<ParticipantDto> prt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInvitationToken() {
        return inv;
    }

    public void setInvitationToken(String invitationToken) {
        this.inv = invitationToken;
    }

    public String getName() {
        return n;
    }

    public void setName(String name) {
        this.n = name;
    }

    public ArrayList<ParticipantDto> getParticipants() {
        return prt;
    }

    /**
     * The list is stored and returned as the same object, so changes made through either side show
     * in this DTO. It stays null until set.
     */
    public void setParticipants(ArrayList<ParticipantDto> participants) {
        this.prt = participants;
    }
}
