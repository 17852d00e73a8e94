/*
 * Holds the player's market state on the client: balances, VIP flag, slot limit, active-listing
 * count and unclaimed funds. It also holds the player's listings, sold items and own orders, plus
 * commodity prices keyed by string. The nested classes are plain public-field holders for one
 * listing, sale, order or price range. Only the market wallet balance has a setter. The collection
 * getters substitute a fresh empty collection when a field is null; that substitute isn't stored,
 * so anything added to it is lost.
 */
package net.telnolix.hud.market;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Fabric's environment annotation marks this class as client-only.
 */
@Environment(EnvType.CLIENT)
public class ClientMarketData {
    private double balance = 0;
    private double marketWalletBalance = 0; 
    private boolean isVip = false;
    private int maxSlots = 5;
    private long activeCount = 0;
    private double unclaimedFunds = 0;
    
    private List<ListingItem> listings = new ArrayList<>();
    private List<SoldFundItem> soldItems = new ArrayList<>();
    private List<OrderItem> myOrders = new ArrayList<>();
    private Map<String, CommodityPriceItem> commodityPrices = new HashMap<>();

    public double getBalance() { return balance; }
    public double getMarketWalletBalance() { return marketWalletBalance; }
    public void setMarketWalletBalance(double marketWalletBalance) { this.marketWalletBalance = marketWalletBalance; }
    public boolean isVip() { return isVip; }
    public int getMaxSlots() { return maxSlots; }
    public long getActiveCount() { return activeCount; }
    public double getUnclaimedFunds() { return unclaimedFunds; }

    /**
     * When the field is set, the live list itself is returned, so changes made by a caller alter
     * the stored state.
     */
    public List<ListingItem> getListings() { return listings != null ? listings : new ArrayList<>(); }
    public List<SoldFundItem> getSoldItems() { return soldItems != null ? soldItems : new ArrayList<>(); }
    public List<OrderItem> getMyOrders() { return myOrders != null ? myOrders : new ArrayList<>(); }
    public Map<String, CommodityPriceItem> getCommodityPrices() { return commodityPrices != null ? commodityPrices : new HashMap<>(); }

    /**
     * One market listing; remainingAmount counts how much of totalAmount is still for sale.
     */
    public static class ListingItem {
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

    public static class SoldFundItem {
        public int id;
        public String listingId;
        public String itemName;
        public int amount;
        public double netPayout;
        public long soldAt;
    }

    public static class OrderItem {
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
     * The traded price range for one commodity, with the current base, minimum and maximum.
     */
    public static class CommodityPriceItem {
        public String itemKey;
        public String displayName;
        public String category;
        public double currentBase;
        public double currentMin;
        public double currentMax;
        /**
         * Defaults to 1000 when the sender gives no value.
         */
        public int maxLimit = 1000;
    }

    /**
     * These claim counters are separate from unclaimedFunds and have getters only.
     */
    private double unclaimedClaimsMoney = 0;
    private int unclaimedClaimsItems = 0;

    public double getUnclaimedClaimsMoney() { return unclaimedClaimsMoney; }
    public int getUnclaimedClaimsItems() { return unclaimedClaimsItems; }
}
