/*
 * Plain data holder for one navigation entry: its action path, the translation key for its label,
 * its identifier and whether it is active. FirebaseService fills it through the setters.
 */
package com.dorrevel.dorrevel.Config;

public class MenuItem {

    private String actionPath;
    private String textID;
    private String ID;
    /**
     * Defaults to false until setActive is called.
     */
    private boolean active;

    public MenuItem() { }

    public String getActionPath() {
        return actionPath;
    }

    public void setActionPath(String actionPath) {
        this.actionPath = actionPath;
    }

    public String getTextID() {
        return textID;
    }

    public void setTextID(String textID) {
        this.textID = textID;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
