package com.quarinor.phicare.data.model;

/**
 * A family member of the signed-in user, as the home, the member screens and the member list
 * file keep it. Weight is in grams (kg x 1000), height in cm, gender 1 male and 0 female.
 */
public class MemberInfo {

    private String memberId;
    private String nickname;
    /** The avatar: its address at the service, or a local file that is still to be uploaded. */
    private String headPicture;
    private int gender;
    private float height;
    private float weight;
    private String birthday;
    private boolean myself;
    private float targetBfr;
    private float targetWeight;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadPicture() {
        return headPicture;
    }

    public void setHeadPicture(String headPicture) {
        this.headPicture = headPicture;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public boolean isMale() {
        return gender == 1;
    }

    public void setMale(boolean male) {
        gender = male ? 1 : 0;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public boolean isMyself() {
        return myself;
    }

    public void setMyself(boolean myself) {
        this.myself = myself;
    }

    public void setTargetBfr(float targetBfr) {
        this.targetBfr = targetBfr;
    }

    public void setTargetWeight(float targetWeight) {
        this.targetWeight = targetWeight;
    }

    @Override
    public String toString() {
        return "MemberInfo{memberId=" + memberId + ", nickname=" + nickname + ", gender=" + gender
                + ", height=" + height + ", weight=" + weight + ", birthday=" + birthday
                + ", myself=" + myself + "}";
    }
}
