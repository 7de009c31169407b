/*
 * Holds one captured conversation from the bound service: its source package and activity, dialog
 * type, group name, participant count and its list of Dialogue messages. ContentSensorWrapper
 * builds it from the service's JSON result through GsonUtil.fromJson, so the field names are the
 * JSON keys. Any key missing from the JSON leaves its field at the Java default: null for objects
 * and 0 for participantCount. Dialogue defines its own equals and hashCode over a message's text,
 * sender flag, nickname and, for real-time messages only, its timestamp.
 */
package com.huawei.hiime.model.out.contentsensor;

import android.text.TextUtils;

import com.huawei.hiime.model.bean.KeepNotProguard;

import java.util.List;

@KeepNotProguard
public class DialogText {
    private String dialogType;
    private String activityName;
    private String packageName;
    /**
     * May be null when the JSON has no dialogue key, so callers check it before iterating.
     */
    private List<Dialogue> dialogue;
    private String groupName;
    private int participantCount;

    public List<Dialogue> getDialogue() {
        return dialogue;
    }

    public void setDialogue(List<Dialogue> dialogue) {
        this.dialogue = dialogue;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getDialogType() {
        return dialogType;
    }

    public void setDialogType(String dialogType) {
        this.dialogType = dialogType;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getParticipantCount() {
        return participantCount;
    }

    public void setParticipantCount(int participantCount) {
        this.participantCount = participantCount;
    }

    @KeepNotProguard
    public static class Dialogue {
        public static final String IS_RECIEVER = "0";
        public static final String IS_SENDER = "1";
        private String txt;
        private String isSender;
        private String nickName;
        private long timestamp;
        /**
         * Decides whether timestamp takes part in equals and hashCode.
         */
        private boolean isRealTime;
        private String tag;
        private String number;

        public String getTxt() {
            return txt;
        }

        public void setTxt(String txt) {
            this.txt = txt;
        }

        public String getIsSender() {
            return isSender;
        }

        public void setIsSender(String isSender) {
            this.isSender = isSender;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public boolean isRealTime() {
            return isRealTime;
        }

        public void setRealTime(boolean realTime) {
            isRealTime = realTime;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (this == obj) {
                return true;
            }
            // Exact class comparison means an instance of a subclass never equals a Dialogue.
            if (getClass() == obj.getClass()) {
                Dialogue other = (Dialogue) obj;
                // Messages with different real-time flags are never equal, even when their other
                // fields match.
                if (isRealTime != other.isRealTime) {
                    return false;
                }
                // TextUtils.equals treats two nulls as equal, so messages that both lack a
                // nickname can still match.
                boolean defaultJudgment = TextUtils.equals(txt, other.txt)
                        && TextUtils.equals(isSender, other.isSender)
                        && TextUtils.equals(nickName, other.nickName);
                // For example, two messages with text "hi", sender "1" and nickname "A" but
                // timestamps 100 and 200 are equal when neither is real-time, and unequal when
                // both are.
                if (isRealTime) {
                    return defaultJudgment
                            && timestamp == other.timestamp;
                }
                return defaultJudgment;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Hashes the same fields that equals compares, adding timestamp only for real-time
            // messages, so equal messages get equal hashes. Null fields append "null", so text
            // "ab", sender "1" and no nickname give "ab1null".
            StringBuilder sb = new StringBuilder();
            sb.append(txt).append(isSender).append(nickName);
            if (isRealTime) {
                sb.append(timestamp);
            }
            return sb.toString().hashCode();
        }
    }
}
