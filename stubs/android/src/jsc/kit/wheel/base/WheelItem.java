package jsc.kit.wheel.base;

/**
 * Stand-in for wheel-view's item: the text a wheel shows for it.
 */
public class WheelItem {
    private final String showText;

    public WheelItem(String showText) {
        this.showText = showText;
    }

    public String getShowText() {
        return showText;
    }
}
