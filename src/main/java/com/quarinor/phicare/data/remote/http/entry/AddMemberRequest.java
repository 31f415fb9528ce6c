package com.quarinor.phicare.data.remote.http.entry;

/**
 * Body of health/member/add: a new family member of userId (weight in grams, height in cm, sex 1
 * male and 0 female).
 */
public class AddMemberRequest {
    private String userId;
    private String headPicture;
    private String nickname;
    private int sex;
    private float weight;
    private float height;
    private String birthday;

    public void setUserId(String userId) {
        this.userId = userId;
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
