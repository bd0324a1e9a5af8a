package com.qualarex.baby.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.vending.billing.Billing;
import com.qualarex.baby.R;
import com.qualarex.baby.digital_ocean.DigitalOceanApi;
import com.qualarex.baby.digital_ocean.ServerEntityBuilder;
import com.qualarex.baby.utils.DeclensionManager;
import com.qualarex.baby.utils.view.CoinsToolbarView;
import com.qualarex.baby.view.activity.base.BaseActivity;

import org.json.JSONObject;

/**
 * Coin packs bought through billing; only a paid purchase adds the coins on the server.
 */
public class ShopActivity extends BaseActivity {

    private CoinsToolbarView coinsToolbarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        coinsToolbarView = (CoinsToolbarView) findViewById(R.id.coinsToolbarView);
        setSupportActionBar(coinsToolbarView.getToolbar());
        enableHomeUpBack();
        coinsToolbarView.setTitle(getString(R.string.shop_title));
        requestPostAdvert(ServerEntityBuilder.getMyCoins(getApplicationContext()), "getMyCoins");

        final int[] packs = getResources().getIntArray(R.array.coin_packs);
        String[] titles = new String[packs.length];
        for (int i = 0; i < packs.length; i++) {
            titles[i] = DeclensionManager.declension(packs[i], getString(R.string.coin), getString(R.string.coin_2),
                    getString(R.string.coin_5));
        }
        ListView packsLV = (ListView) findViewById(R.id.packsLV);
        packsLV.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        packsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Billing.purchase(getActivity(), "coins_" + packs[position], new Billing.PurchaseListener() {
                    @Override
                    public void onPurchased(String sku) {
                        requestPostAdvert(ServerEntityBuilder.buyCoins(getApplicationContext(), packs[position]), "buyCoins");
                    }

                    @Override
                    public void onNotPaid(String sku) {
                        Toast.makeText(getApplicationContext(), R.string.buy_not_paid, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Sends a request whose answer carries count_coins, and shows them.
     */
    private void requestPostAdvert(JSONObject entity, String method) {
        DigitalOceanApi.requestPostAdvert(entity, method, new DigitalOceanApi.OnServerListener() {
            @Override
            public void success(JSONObject jsonObject) {
                if (jsonObject.has("count_coins")) {
                    coinsToolbarView.setCoinsCountTV(jsonObject.optInt("count_coins"));
                }
            }

            @Override
            public void failure() {
            }
        });
    }
}
