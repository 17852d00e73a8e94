/*
 * Holds client-side market data: two balances, a VIP flag, a slot limit, an active listing count,
 * unclaimed funds and claims, plus lists of listings, sold items and own orders, and a price map
 * keyed by string. Only the market wallet balance has a setter; the other fields have getters
 * alone and start at zeros, false, 5 slots and empty collections. The four collection getters
 * return a fresh empty one when the field is null. Callers therefore never get null from them, but
 * anything added to that fresh collection is not kept. The nested classes are field-only holders
 * for one listing, sale, order or commodity price range.
 */
package net.telnolix.hud.overlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class MarketState {

    private double balance = 0.0;
    private double marketWalletBalance = 0.0;
    private boolean isVip = false;
    /**
     * Five slots is the starting limit before any other value is in place.
     */
    private int maxSlots = 5;
    private long activeCount = 0;
    private double unclaimedFunds = 0.0;

    private List<Listing> listings = new ArrayList<>();
    private List<SoldItem> soldItems = new ArrayList<>();
    private List<Order> myOrders = new ArrayList<>();
    private Map<String, CommodityPrice> commodityPrices = new HashMap<>();

        private double unclaimedClaimsMoney = 0.0;
    private int unclaimedClaimsItems = 0;

    public double getBalance() { return balance; }
    public double getMarketWalletBalance() { return marketWalletBalance; }
    public void setMarketWalletBalance(double val) { this.marketWalletBalance = val; }
    public boolean isVip() { return isVip; }
    public int getMaxSlots() { return maxSlots; }
    public long getActiveCount() { return activeCount; }
    public double getUnclaimedFunds() { return unclaimedFunds; }
    /**
     * When the field is set, the live list is returned, so changes made through it alter this
     * state.
     */
    public List<Listing> getListings() { return listings != null ? listings : new ArrayList<>(); }
    public List<SoldItem> getSoldItems() { return soldItems != null ? soldItems : new ArrayList<>(); }
    public List<Order> getMyOrders() { return myOrders != null ? myOrders : new ArrayList<>(); }
    public Map<String, CommodityPrice> getCommodityPrices() { return commodityPrices != null ? commodityPrices : new HashMap<>(); }

    public double getUnclaimedClaimsMoney() { return unclaimedClaimsMoney; }
    public int getUnclaimedClaimsItems() { return unclaimedClaimsItems; }

    /**
     * Public fields only, with no checks on amounts, prices or timestamps.
     */
    public static class Listing {
        public String id;
        public String sellerUuid;
        public String sellerName;
        public boolean isVip;
        public String category;
        public String subcategory;
        public String rarity;
        public String itemName;
        public String translationKey;
        public String itemNbt;
        public double unitPrice;
        public int totalAmount;
        public int remainingAmount;
        public long createdAt;
        public long lastBumpedAt;
    }

    /**
     * One completed sale with its net payout.
     */
    public static class SoldItem {
        public int id;
        public String listingId;
        public String itemName;
        public int amount;
        public double netPayout;
        public long soldAt;
    }

    /**
     * One of the player's own orders; orderType is a free string.
     */
    public static class Order {
        public String orderId;
        public String orderType;
        public String itemKey;
        public double targetPrice;
        public int totalAmount;
        public int remainingAmount;
        public double escrowMoney;
        public long createdAt;
    }

    /**
     * Base, minimum and maximum price for one item key.
     */
    public static class CommodityPrice {
        public String itemKey;
        public String displayName;
        public String category;
        public double currentBase;
        public double currentMin;
        public double currentMax;
        /**
         * maxLimit stays 1000 unless set otherwise.
         */
        public int maxLimit = 1000;
    }

}
