/*
 * Groups chat options: a Viber channel, a WhatsApp value and a nested LiveChatDto. It is a
 * BaseModelDto whose initModelMap replaces mModelMap with AppHelper.toMap's result and then has
 * nested DTOs build their own maps.
 */
package com.jaltalin.common.models;

import com.jaltalin.common.helpers.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatOptionsDto extends BaseModelDto {
    private String vbrc;
    private String whta;
    private LiveChatDto l;

    @Override
    public void initModelMap() {
        if (mModelMap == null)
            mModelMap = new HashMap<String, Object>();

        try {
            mModelMap = AppHelper.toMap(this);

            // When the map holds the LiveChatDto as a value, this branch calls its initModelMap,
            // so its map is built whenever this one is. For ArrayList values, only their
            // BaseModelDto items are visited.
            for(Map.Entry<String, Object> entry : mModelMap.entrySet()) {
                if (entry.getValue() != null && entry.getValue() instanceof BaseModelDto) {
                    ((BaseModelDto) entry.getValue()).initModelMap();
                } else if (entry.getValue() instanceof ArrayList
                        && entry.getValue() != null) {
                    for (Object item : (ArrayList) entry.getValue()) {
                        if (item instanceof BaseModelDto) {
                            ((BaseModelDto) item).initModelMap();
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // Exceptions are logged and swallowed. A failure inside the nested LiveChatDto is
            // caught by its own initModelMap and does not stop this loop.
            AppHelper.logException(e);
        }
    }

    public String getViberChannel() {
        return vbrc;
    }

    public void setViberChannel(String viberChannel) {
        this.vbrc = viberChannel;
    }

    public String getWhatsApp() {
        return whta;
    }

    public void setWhatsApp(String whta) {
        this.whta = whta;
    }

    public LiveChatDto getLiveChat() {
        return l;
    }

    public void setLiveChat(LiveChatDto liveChat) {
        this.l = liveChat;
    }
}
