/*
 * Data for one home card, read by the adapter on every bind. Of its values, only content and
 * dataUsed have setters.
 */
package app.home.cards;

public class HomeCard {
    public int iconId;
    public String title;
    public String content;
    public String buttonText;
    /**
     * The default equals the 250.0 the adapter measures against, so a card that never sets it
     * shows an empty data bar.
     */
    public double dataUsed = 250.0;

    public HomeCard(int iconId, String title, String content, String buttonText){
        this.iconId = iconId;
        this.title = title;
        this.content = content;
        this.buttonText = buttonText;
    }

    public double getDataUsed() {
        return dataUsed;
    }

    public String getContent() {
        return content;
    }

    public int getIconId() {
        return iconId;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getTitle() {
        return title;
    }

    public void setDataUsed(double dataUsed) {
        this.dataUsed = dataUsed;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
