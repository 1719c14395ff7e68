package com.jalvovik.mdm.adapter;

/**
 * One row of a navigation drawer list (see {@link DrawerNavigationAdapter}): a title with an icon,
 * a switch row or a divider row.
 */
public class RowItem {
    private String title;
    private int imageId;
    private boolean listDivider;
    private boolean isSwitch;
    private boolean switchSetOn;

    /**
     * @return the row title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the row title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the drawable id of the row icon; the drawer activities also compare it to pick the action
     */
    public int getImageId() {
        return imageId;
    }

    /**
     * @param imageId the drawable id of the row icon
     */
    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    /**
     * @return true when the row is a divider line
     */
    public boolean isListDivider() {
        return listDivider;
    }

    /**
     * @param listDivider true to show the row as a divider line
     */
    public void setListDivider(boolean listDivider) {
        this.listDivider = listDivider;
    }

    /**
     * @return true when the row shows a switch
     */
    public boolean isSwitch() {
        return isSwitch;
    }

    /**
     * @param isSwitch true to show a switch on the row
     */
    public void setSwitch(boolean isSwitch) {
        this.isSwitch = isSwitch;
    }

    /**
     * @return true when the switch of the row starts checked
     */
    public boolean isSwitchSetOn() {
        return switchSetOn;
    }

    /**
     * @param switchSetOn true to start the switch of the row checked
     */
    public void setSwitchSetOn(boolean switchSetOn) {
        this.switchSetOn = switchSetOn;
    }
}
