/*
 * Builds the body of a member change through setters only. Nothing reads the values back in Java;
 * they reach the server through serialization, and memberId picks the member whose values are
 * replaced.
 */
package com.quarinor.phicare.data.remote.http.entry;

/**
 * Body of health/member/modify: the new values of member memberId.
 */
public class ModifyMemberRequest {
    /**
     * Takes the place of the add body's userId: it names an existing member rather than the owner
     * of a new one.
     */
    private String memberId;
    private String headPicture;
    private String nickname;
    /**
     * A field never set keeps Java's default: null for the strings and 0 for the numbers.
     */
    private int sex;
    private float weight;
    private float height;
    private String birthday;

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
