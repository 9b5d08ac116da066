// Stand-in for the MyTracker analytics service (not rebuilt): builds click, impression and revenue events.
package com.my.tracker.ads;

/**
 * Factories fix the kind and type, and for revenue only the amount and currency; the with-methods
 * set optional fields, and build writes every value, nulls included, into the event's text.
 */
public final class AdEventBuilder {
    private final String kind;
    private final int type;
    private final double revenue;
    private final String currency;
    private String adId;
    private String adFormat;
    private String placementId;
    private String source;

    private AdEventBuilder(String kind, int type, double revenue, String currency) {
        this.kind = kind;
        this.type = type;
        this.revenue = revenue;
        this.currency = currency;
    }

    public static AdEventBuilder newClickBuilder(int type) {
        return new AdEventBuilder("click", type, 0, null);
    }

    public static AdEventBuilder newImpressionBuilder(int type) {
        return new AdEventBuilder("impression", type, 0, null);
    }

    public static AdEventBuilder newRevenueBuilder(int type, double revenue, String currency) {
        return new AdEventBuilder("revenue", type, revenue, currency);
    }

    public AdEventBuilder withAdId(String adId) {
        this.adId = adId;
        return this;
    }

    public AdEventBuilder withAdFormat(String adFormat) {
        this.adFormat = adFormat;
        return this;
    }

    public AdEventBuilder withPlacementId(String placementId) {
        this.placementId = placementId;
        return this;
    }

    public AdEventBuilder withSource(String source) {
        this.source = source;
        return this;
    }

    public AdEvent build() {
        return new AdEvent(kind + " type=" + type + " revenue=" + revenue + " currency=" + currency
                + " adId=" + adId + " adFormat=" + adFormat + " placementId=" + placementId
                + " source=" + source);
    }
}
