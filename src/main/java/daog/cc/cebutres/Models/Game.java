/*
 * A game definition, filled from JSON via Gson or built with one of the two constructors. It
 * describes the number range, digit count, maximum length, draw schedules and game types, plus
 * flags for duplicate numbers and disabled state. The default price arrives as a string and is
 * parsed on demand.
 */
package daog.cc.cebutres.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Game {
    private int id;
    private String name;
    private List<DrawSchedule> drawSchedules;
    private int maxNumber;
    private String imgUrl;
    private int digitCount;
    private List<GameType> types;
    private int minNumber;
    /**
     * Gson fills this field from the JSON key "haveDuplicate" rather than from the field name.
     */
    @SerializedName("haveDuplicate")
    private boolean canHaveDuplicates = false;
    private int drawables;
    private int maxLength;
    /**
     * Kept as text, and getDefaultPrice converts it.
     */
    private String default_price;
    private boolean has_disabled;
    /**
     * Reads has_disabled, which no setter or constructor in this class assigns.
     */
    public boolean isDisabled() {
        return has_disabled;
    }

    /**
     * Null, empty or non-numeric text yields 0.0 instead of throwing. For example, "25" gives 25.0
     * and "abc" gives 0.0.
     */
    public double getDefaultPrice() {
        try{
            return Double.parseDouble(default_price);
        }catch (Exception ex){
            return 0.0;
        }
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }



    public int getDrawables() {
        return drawables;
    }

    public void setDrawables(int drawables) {
        this.drawables = drawables;
    }

    public int getMinNumber() {
        return minNumber;
    }

    public void setMinNumber(int minNumber) {
        this.minNumber = minNumber;
    }

    public boolean canHaveDuplicates() {
        return canHaveDuplicates;
    }

    public void setCanHaveDuplicates(boolean canHaveDuplicates) {
        this.canHaveDuplicates = canHaveDuplicates;
    }

    /**
     * Leaves every field except id at its default: null lists and strings, zero numbers and false
     * flags.
     */
    public Game(int id) {
        this.id = id;
    }

    /**
     * Does not set drawables, default_price or has_disabled. Such a game therefore reports 0
     * drawables, a 0.0 default price and not disabled.
     */
    public Game(int id, String name, List<DrawSchedule> drawSchedules, List<GameType> types, int digitCount, int maxNumber, String imgUrl, int minNumber, boolean canHaveDuplicates, int maxLength) {
        this.id = id;
        this.name = name;
        this.drawSchedules = drawSchedules;
        this.types = types;
        this.digitCount = digitCount;
        this.maxNumber = maxNumber;
        this.imgUrl = imgUrl;
        this.minNumber = minNumber;
        this.canHaveDuplicates = canHaveDuplicates;
        this.maxLength = maxLength;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getMaxNumber() {
        return maxNumber;
    }

    public int getDigitCount() {
        return digitCount;
    }

    public void setDigitCount(int digitCount) {
        this.digitCount = digitCount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DrawSchedule> getDrawSchedules() {
        return drawSchedules;
    }

    public void setDrawSchedules(List<DrawSchedule> drawSchedules) {
        this.drawSchedules = drawSchedules;
    }

    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public List<GameType> getTypes() {
        return types;
    }

    public void setTypes(List<GameType> types) {
        this.types = types;
    }
}
