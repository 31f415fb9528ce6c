/*
 * Carries one member of the member list as read-only values filled in by deserialization: who the
 * member is (id, nickname, head picture), body values and targets, and the flag myself.
 */
package com.quarinor.phicare.data.remote.http.entry;

/**
 * A member of health/member/list (weight in grams, height in cm, sex 1 male and 0 female).
 */
public class MemberInfoResponse {
    private String memberId;
    private String nickname;
    private String headPicture;
    private int sex;
    private float height;
    /**
     * In grams, as the class says, so a weight of 65 kg arrives as 65000.
     */
    private float weight;
    private String birthday;
    private boolean myself;
    private float targetBfr;
    private float targetWeight;

    public String getMemberId() {
        return memberId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public int getSex() {
        return sex;
    }

    public float getHeight() {
        return height;
    }

    public float getWeight() {
        return weight;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * The boolean's getter is named getMyself, not isMyself.
     */
    public boolean getMyself() {
        return myself;
    }

    public float getTargetBfr() {
        return targetBfr;
    }

    public float getTargetWeight() {
        return targetWeight;
    }

    /**
     * Prints only the id, nickname and myself flag, so the body values, birthday and targets stay
     * out of log lines.
     */
    @Override
    public String toString() {
        return "MemberInfoResponse{memberId=" + memberId + ", nickname=" + nickname + ", myself="
                + myself + "}";
    }
}
