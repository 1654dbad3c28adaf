package cn.jalvetix.trainfinder.model.item;

/**
 * Item subclass that holds an availability level value, its description and a time as plain
 * strings, through setters and getters with no parsing or checks.
 */
public class AvailabilityItem extends Item {
    private String levelValue;
    private String levelDesc;
    private String time;

    public void setLevelValue(String levelValue) {
        this.levelValue = levelValue;
    }

    public String getLevelValue() {
        return this.levelValue;
    }

    public void setLevelDesc(String levelDesc) {
        this.levelDesc = levelDesc;
    }

    public String getLevelDesc(){
        return this.levelDesc;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return this.time;
    }

}
