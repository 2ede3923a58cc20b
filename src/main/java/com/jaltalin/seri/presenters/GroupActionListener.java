package com.jaltalin.seri.presenters;

import com.android.volley.VolleyError;
import com.jaltalin.common.helpers.ConfigManager;
import com.jaltalin.common.helpers.ResponseCallback;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.common.models.BaseResponse;
import com.jaltalin.common.models.SeriConfiguration;
import com.jaltalin.seri.models.api.SeriApi;
import com.jaltalin.seri.models.dtos.GroupDto;
import com.jaltalin.seri.models.dtos.ParticipantDto;
import com.jaltalin.seri.models.group.CountRecord;
import com.jaltalin.seri.models.group.DetailRecord;
import com.jaltalin.seri.models.group.FlagRecord;
import com.jaltalin.seri.models.group.RankRecord;
import com.jaltalin.seri.models.group.RecordBase;
import com.jaltalin.seri.views.contracts.SeriScreenWithList;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Presenter for the group screen. It loads the group, creates one or joins one by code, removes
 * participants, leaves the group, and builds the participant list rows.
 */
public class GroupActionListener extends BasePresenter {

    private SeriScreenWithList view;

    private GroupDto group;
    private boolean reloading;
    /**
     * Starts true, so submitGroup creates a group until setCreateMode(false) is called.
     */
    private boolean createMode = true;
    /**
     * Set only inside addParticipantRows. Once it becomes true it stays true for the life of this
     * presenter, because later reloads never set it back to false.
     */
    private boolean owner;

    public boolean isOwner() {
        return owner;
    }

    public GroupActionListener(SeriScreenWithList view) {
        super(view);

        this.view = view;
    }

    public void loadGroup(final boolean showProgress) {
        view.setLoading(showProgress);

        new SeriApi<GroupDto>().getGroup(new ResponseCallback<BaseResponse<GroupDto>>() {
            @Override
            public void onResponse(BaseResponse<GroupDto> response) {
                // Replaced on every successful response, even with null. So after a reload finds
                // no group, later calls see null.
                group = response.getData();
                // The reload that reloadGroup started is over.
                reloading = false;

                if (showProgress) {
                    view.setLoading(false);
                }

                if (group != null) {
                    showParticipants();
                } else {
                    view.showNoGroup(true);
                }
            }
        }, new ResponseCallback<VolleyError>() {
            @Override
            public void onResponse(VolleyError error) {
                if (showProgress) {
                    view.setLoading(false);
                }
                
                // Errors take the same path as an empty group, showing the no-group form, but
                // group keeps its previous value.
                view.showNoGroup(true);
            }
        });
    }

    /**
     * Setting reloading first makes removeParticipant, shareInvitation and leaveGroup return early
     * while the list is cleared and reloaded without the progress toggle.
     */
    public void reloadGroup() {
        reloading = true;
        
        view.clearList();

        loadGroup(false);
    }

    public void setCreateMode(boolean createMode) {
        this.createMode = createMode;
        this.view.setCreateMode(createMode);
    }

    public void submitGroup(final String nameOrCode) {
        if (createMode) {
            createGroup(nameOrCode);
        } else {
            joinGroup(nameOrCode);
        }
    }

    /**
     * Creates a group of that name.
     *
     * @param name group name.
     */
    private void createGroup(final String name) {
        showLoading();

        new SeriApi<Object>().createGroup(buildGroupBody(name, true), new ResponseCallback<BaseResponse<Object>>() {
            @Override
            public void onResponse(BaseResponse<Object> response) {
                view.setLoading(false);

                // The count passed is the configured maximum minus one; for example, a maximum of
                // 5 passes 4. The callback hides the no-group form and reloads with progress.
                view.showPrompt(4, name, null, ((SeriConfiguration) ConfigManager.getInstance().getServerConfig()).getMaxParticipants() - 1, new Runnable() {
                    @Override
                    public void run() {
                        view.showNoGroup(false);

                        loadGroup(true);
                    }
                }, null);
            }
        }, new ResponseCallback<VolleyError>() {
            @Override
            public void onResponse(VolleyError error) {
                view.setLoading(false);

                // Volley leaves networkResponse null when no HTTP response arrived, such as a
                // timeout or no connection. Those cases fall back to dialog 1.
                if (error.networkResponse != null) {
                    // Only status 409 gets dialog 19. Every other status shows dialog 1.
                    view.showOptions(error.networkResponse.statusCode == HttpURLConnection.HTTP_CONFLICT ?
                            19 : 1, new Runnable() {
                        @Override
                        public void run() {
                            view.showNoGroup(true);
                        }
                    }, null);
                } else {
                    view.showOptions(1, new Runnable() {
                        @Override
                        public void run() {
                            view.showNoGroup(true);
                        }
                    }, null);
                }
            }
        });
    }

    /**
     * Joins the group of that invitation code.
     *
     * @param code invitation code.
     */
    private void joinGroup(final String code) {
        showLoading();

        new SeriApi<Object>().joinGroup(buildGroupBody(code, false),
                new ResponseCallback<BaseResponse<Object>>() {
                    @Override
                    public void onResponse(BaseResponse<Object> response) {
                        view.setLoading(false);

                        loadGroup(true);
                    }
                }, new ResponseCallback<VolleyError>() {
                    @Override
                    public void onResponse(VolleyError error) {
                        view.setLoading(false);

                        if (error.networkResponse != null) {
                            // 404 maps to dialog 20 and 406 to dialog 9. Any other status, and a
                            // missing response, shows dialog 1. Every choice shows the no-group
                            // form again on dismiss.
                            switch (error.networkResponse.statusCode) {
                                case HttpURLConnection.HTTP_NOT_FOUND:
                                    view.showOptions(20, new Runnable() {
                                        @Override
                                        public void run() {
                                            view.showNoGroup(true);
                                        }
                                    }, null);

                                    break;
                                case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                                    view.showOptions(9, new Runnable() {
                                        @Override
                                        public void run() {
                                            view.showNoGroup(true);
                                        }
                                    }, null);

                                    break;
                                default:
                                    view.showOptions(1, new Runnable() {
                                        @Override
                                        public void run() {
                                            view.showNoGroup(true);
                                        }
                                    }, null);

                                    break;
                            }
                        } else {
                            view.showOptions(1, new Runnable() {
                                @Override
                                public void run() {
                                    view.showNoGroup(true);
                                }
                            }, null);
                        }
                    }
                });
    }

    /**
     * Build request body.
     *
     * @param nameOrCode group name or invitation code.
     * @return request data.
     */
    private String buildGroupBody(String nameOrCode, boolean create) {
        JsonObject body = new JsonObject();
        // Exactly one property is sent, "n" for a name or "inv" for a code. For example, a name
        // "abc" gives {"n":"abc"}, and Gson escapes the value.
        body.addProperty(create ? "n" : "inv", nameOrCode);

        return body.toString();
    }

    /**
     * Shows the loader and hides the no-group form while a request runs. Each callback turns the
     * loader off again.
     */
    private void showLoading() {
        view.setLoading(true);
        view.showNoGroup(false);
    }


    /**
     * Send request to data to remove a participant.
     *
     * @param name           participant's name.
     * @param participantUid participant's id.
     */
    public void removeParticipant(final String name, final int participantUid) {
        if (reloading) {
            return;
        }

        view.showChoice(6, null, name, new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                body.addProperty("kid", participantUid);

                new SeriApi<Object>().kickPlayer(body.toString(), new ResponseCallback<BaseResponse<Object>>() {
                    @Override
                    public void onResponse(BaseResponse<Object> response) {
                        // group must still be non-null here. On success, reloadGroup reloads the
                        // list.
                        view.showChoice(7, group.getName(), name, new Runnable() {
                            @Override
                            public void run() {
                                reloadGroup();
                            }
                        }, null);
                    }
                }, new ResponseCallback<VolleyError>() {
                    @Override
                    public void onResponse(VolleyError error) {
                        view.showOptions(1, null, null);
                    }
                });

            }
        }, null);
    }

    /**
     * Shows the group's invitation for sharing.
     */
    public void shareInvitation() {
        if (reloading) {
            return;
        }

        if (group != null) {
            view.shareInvitation(group.getInvitationToken(), group.getName());
        } else {
            view.showOptions(1, new Runnable() {
                @Override
                public void run() {
                    reloadGroup();
                }
            }, null);
        }
    }

    public void leaveGroup() {
        if (reloading) {
            return;
        }

        // Needs a loaded group, since group.getName() is read with no null check. Owners see
        // dialogs 5 and 8, others see 11 and 12; both use deleteGroup.
        view.showDialog(isOwner() ? 5 : 11, group.getName(), new Runnable() {
            @Override
            public void run() {
                new SeriApi<Object>().deleteGroup(new ResponseCallback<BaseResponse<Object>>() {
                    @Override
                    public void onResponse(BaseResponse<Object> response) {
                        view.showDialog(isOwner() ? 8 : 12, group.getName(), new Runnable() {
                            @Override
                            public void run() {
                                view.close();
                            }
                        }, null);
                    }
                }, new ResponseCallback<VolleyError>() {
                    @Override
                    public void onResponse(VolleyError error) {
                        view.showOptions(1, null, null);
                    }
                });
            }
        }, null);
    }

    /**
     * Handles the display of participants.
     */
    private void showParticipants() {
        // Participant rows are appended, then the other rows are each inserted at 0. The final
        // order is invite, slots, summary, then participants and placeholders. For example, an
        // owner with 2 participants, min 3 and max 5 gets 8 rows.
        ArrayList<RecordBase> items = new ArrayList<>();

        // Must run before addInviteRow and showList, because it is what sets owner.
        addParticipantRows(items, group.getParticipants());

        addSummaryRow(items);

        if (group.getParticipants().size() < ((SeriConfiguration) ConfigManager.getInstance().getServerConfig()).getMinParticipants()) {
            // Only when below the minimum. For example, min 3 with 2 participants gives a slots
            // row with rank 1.
            addSlotsRow(items, ((SeriConfiguration) ConfigManager.getInstance().getServerConfig()).getMinParticipants() - group.getParticipants().size());
        }

        if (owner) {
            addInviteRow(items);
        }

        // Runs last, because each insert at 0 shifts the positions of earlier rows.
        numberItems(items);

        view.showList(group.getName(), items, owner);
    }

    /**
     * Special row to indicate remaining slots.
     *
     * @param items items list.
     * @param count remaining participants.
     */
    private void addSlotsRow(ArrayList<RecordBase> items, int count) {
        RankRecord slotsRow = new RankRecord();
        // Each row kind uses its own view type: 0 invite, 1 summary, 2 participant or
        // placeholder, 3 slots.
        slotsRow.setViewType(3);
        slotsRow.setRank(count);
        items.add(0, slotsRow);
    }

    /**
     * Number items list.
     *
     * @param items items.
     */
    private void numberItems(ArrayList<RecordBase> items) {
        for (int a = 0; a < items.size(); a++) {
            items.get(a).setPosition(a);
        }
    }

    /**
     * Add special invite row.
     *
     * @param items items list.
     */
    private void addInviteRow(ArrayList<RecordBase> items) {
        FlagRecord inviteRow = new FlagRecord();
        inviteRow.setViewType(0);
        // Flagged only while the participant count is below the configured maximum.
        inviteRow.setFlagged(group.getParticipants().size() < ((SeriConfiguration) ConfigManager.getInstance().getServerConfig()).getMaxParticipants());
        items.add(0, inviteRow);
    }

    /**
     * Add special summary row.
     *
     * @param items items list.
     */
    private void addSummaryRow(ArrayList<RecordBase> items) {
        CountRecord summaryRow = new CountRecord();
        summaryRow.setViewType(1);
        // The name carries the current count and the count carries the maximum; for example, "2"
        // with 5.
        summaryRow.setName(String.valueOf(group.getParticipants().size()));
        summaryRow.setCount(((SeriConfiguration) ConfigManager.getInstance().getServerConfig()).getMaxParticipants());
        items.add(0, summaryRow);
    }

    /**
     * Handles the generation of participants that have joined the seri.
     *
     * @param items        items list.
     * @param participants participants already in seri.
     */
    private void addParticipantRows(ArrayList<RecordBase> items, ArrayList<ParticipantDto> participants) {
        for (int a = 0; a < participants.size(); a++) {
            DetailRecord participantRow = new DetailRecord();
            participantRow.setUsername(participants.get(a).getUsername());
            // Codes are 1-based positions. Placeholders continue the sequence, so 2 participants
            // with max 5 give placeholders "3", "4" and "5".
            participantRow.setCode(String.valueOf(a + 1));
            participantRow.setCaptain(participants.get(a).isOwner());
            participantRow.setViewType(2);
            participantRow.setUserId(participants.get(a).getUserId());
            participantRow.setKickable(!participants.get(a).isOwner());
            // Marks the row of the logged-in user, matched by customer id against user id.
            participantRow.setCurrentUser(SessionManager.getInstance().getUser().getCustomerId() == participants.get(a).getUserId());

            items.add(participantRow);

            if (!owner) {
                // Becomes true only when the current user's own row belongs to the group owner.
                owner = SessionManager.getInstance().getUser().getCustomerId() == participants.get(a).getUserId() &&
                        participantRow.isCaptain();
            }
        }

        // Fill up with slots to maximum participants.
        for (int a = participants.size(); a < ((SeriConfiguration) ConfigManager.getInstance().getServerConfig()).getMaxParticipants(); a++) {
            DetailRecord placeHolderRow = new DetailRecord();
            placeHolderRow.setUsername("......");
            placeHolderRow.setCode(String.valueOf(a + 1));
            placeHolderRow.setKickable(false);
            placeHolderRow.setViewType(2);

            items.add(placeHolderRow);
        }
    }
}
