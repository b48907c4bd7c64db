// Stand-in for the ironSource LevelPlay SDK (not served here): one impression's data, as values a test can make.
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built here from seven separate values, unlike the LevelPlay SDK's class, which is made from an
 * impression's JSON; getAllData here builds a new JSONObject from those values on each call.
 */
public class ImpressionData {

    private final String auctionId;
    private final String adUnit;
    private final String adNetwork;
    private final String instanceName;
    private final String placement;
    private final Double revenue;
    private final Double lifetimeRevenue;

    public ImpressionData(String auctionId, String adUnit, String adNetwork, String instanceName,
                          String placement, Double revenue, Double lifetimeRevenue) {
        this.auctionId = auctionId;
        this.adUnit = adUnit;
        this.adNetwork = adNetwork;
        this.instanceName = instanceName;
        this.placement = placement;
        this.revenue = revenue;
        this.lifetimeRevenue = lifetimeRevenue;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public String getPlacement() {
        return placement;
    }

    public Double getRevenue() {
        return revenue;
    }

    public Double getLifetimeRevenue() {
        return lifetimeRevenue;
    }

    public JSONObject getAllData() {
        JSONObject all = new JSONObject();
        try {
            all.put("auctionId", auctionId);
            all.put("adUnit", adUnit);
            all.put("adNetwork", adNetwork);
            all.put("instanceName", instanceName);
            all.put("placement", placement);
            all.put("revenue", revenue);
            all.put("lifetimeRevenue", lifetimeRevenue);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return all;
    }

    @Override
    public String toString() {
        return getAllData().toString();
    }
}
