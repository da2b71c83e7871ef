// Small working replacement for the DiscreetAppRate library: when the rate prompt shows again.
package fr.nicolaspomepuy.discreetapprate;

public enum RetryPolicy {
    /** Shows again every initialLaunchCount counts. */
    INCREMENTAL
}
