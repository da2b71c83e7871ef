// Small working replacement for the DiscreetAppRate library: colours of the rate prompt bar.
package fr.nicolaspomepuy.discreetapprate;

public enum AppRateTheme {
    YELLOW(0xF0FFD600, 0xFF202020);

    final int background;
    final int text;

    AppRateTheme(int background, int text) {
        this.background = background;
        this.text = text;
    }
}
