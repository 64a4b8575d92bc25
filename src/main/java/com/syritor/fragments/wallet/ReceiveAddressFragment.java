/*
 * Shows a receive address and its QR code for BTC, ETH or GLAM. For a chosen coin it first looks
 * for a stored address through DataRepository, and if none is stored or it is empty, it asks
 * WalletPresenter2 to create one. onWalletAddress writes the first returned address to Realm in a
 * background transaction and then shows it. When the session expires, TokenRefreshPresenter
 * refreshes the token, and the create call is repeated only when the shared refresh constant names
 * "CREATEADDRESS". The fields address and coinAbbr hold the current choice that the copy and share
 * actions use.
 */
package com.syritor.fragments.wallet;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.callback.WalletInfoCallback;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.UserAddresses;
import com.syritor.model.response.WalletAddress;
import com.syritor.model.response.WalletBalances;
import com.syritor.presenter.TokenRefreshPresenter;
import com.syritor.presenter.WalletPresenter2;
import com.syritor.ui.activities.wallet.WalletTransparentActivity;
import com.syritor.util.Constants;
import com.syritor.util.Utils;
import com.syritor.chat.list.BaseFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import io.realm.Realm;

import java.util.ArrayList;

import retrofit2.Response;

public class ReceiveAddressFragment extends BaseFragment implements WalletInfoCallback {
    private UserAddresses userAddresses = null;
    private Bundle arguments;
    private ArrayList<String> coinTypes = new ArrayList<>();
    /**
     * defaultCoin starts as "GLAM" but is replaced by the host activity's coin in initViews
     * whenever an activity is attached.
     */
    private String coinAbbr, defaultCoin = "GLAM", address = null;
    /**
     * Position in coinTypes of the label shown in the coin cycler; onCoinTypeClick advances it.
     */
    private int coinIndex;
    private String selectedCoin = "";
    private AppCompatTextView addressText, coinTypeLabel;
    private AppCompatImageView qrImage;
    private ImageView coinIcon, sendIcon;
    private TextView sendLabel;
    private WalletPresenter2 addressPresenter;
    private TokenRefreshPresenter balancePresenter;

    /**
     * Only "ETH", "BTC" and "GLAM" change coinAbbr and the icon. Any other string keeps the
     * previous coinAbbr, so loadAddress reloads that coin's address.
     */
    private void selectCoin(String coinType) {
        coinTypeLabel.setTextColor(getResources().getColor(R.color.black));
        switch (coinType) {
            case "ETH":
                coinAbbr = "ETH";
                coinIcon.setImageResource(R.drawable.ic_send_eth);
                break;
            case "BTC":
                coinAbbr = "BTC";
                coinIcon.setImageResource(R.drawable.ic_send_btc);
                break;
            case "GLAM":
                coinIcon.setImageResource(R.drawable.ic_send_glam);
                coinAbbr = "GLAM";
                break;
            default:
                break;
        }
        loadAddress(coinAbbr);
    }

    /**
     * A stored, non-empty address is shown straight away. Otherwise an address is requested, and
     * the result arrives later in onWalletAddress. The parameter hides the field of the same name.
     */
    private void loadAddress(String selectedCoin) {
        DataRepository dataRepository = new DataRepository();
        UserAddresses userAddress = dataRepository.getWalletAddressesByType(selectedCoin);
        if (userAddress == null || userAddress.getAddress().isEmpty()) {
            addressPresenter.createAddress(selectedCoin, BaseApp.getInstance().getAccessToken());
        } else {
            address = userAddress.getAddress();
            generateQr(userAddress.getAddress(), qrImage);
            addressText.setText(userAddress.getAddress());
        }
    }

    private void initViews(View view) {
        // The coin from the arguments replaces coinAbbr only when present; the boolean read here
        // stays local.
        if (arguments.getString(Constants.COIN_ABBR) != null) {
            coinAbbr = arguments.getString(Constants.COIN_ABBR);
            boolean fromWalletTransparentActivity = arguments.getBoolean("is_come_to_WalletTransparentActivity_receive");
        }

        sendIcon = view.findViewById(R.id.im_send);
        sendLabel = view.findViewById(R.id.tv_send);
        sendLabel.setText(getString(R.string.wallet_receive));
        sendIcon.setImageResource(R.drawable.ic_arrow_down);

        coinTypeLabel = view.findViewById(R.id.fit_tvCoinType);
        coinIcon = view.findViewById(R.id.image_coin);
        coinTypeLabel.setTextColor(getResources().getColor(R.color.black));
        // The order added here is the cycle order used by onCoinTypeClick: the btc, eth and uss
        // labels.
        coinTypes.add(getString(R.string.btc));
        coinTypes.add(getString(R.string.eth));
        coinTypes.add(getString(R.string.uss));

        // Both presenters must exist before the lookup below, because that lookup may call
        // createAddress at once and a session expiry may call refreshToken.
        addressPresenter = new WalletPresenter2();
        addressPresenter.setView(this);
        balancePresenter = new TokenRefreshPresenter();
        balancePresenter.setView(this);

        AppCompatTextView title = view.findViewById(R.id.wh_tvHeader);
        title.setText(getString(R.string.my_address));
        addressText = view.findViewById(R.id.frt_tvCopyAddress);
        qrImage = view.findViewById(R.id.receiverQR);
        LinearLayout btnShare = view.findViewById(R.id.frt_btnShare);
          // Loads the address for the coin from the arguments. selectCoin below then loads the
          // activity's coin, so when the two differ, the second one's address and QR code replace
          // the first.
          DataRepository dataRepository = new DataRepository();
            UserAddresses userAddress = dataRepository.getWalletAddressesByType(coinAbbr);
            if (userAddress == null || userAddress.getAddress().isEmpty()) {
                addressPresenter.createAddress(coinAbbr, BaseApp.getInstance().getAccessToken());
            } else {
                address = userAddress.getAddress();
                generateQr(userAddress.getAddress(), qrImage);
                addressText.setText(userAddress.getAddress());
            }
        if (getActivity() != null) {
            defaultCoin = ((WalletTransparentActivity) getActivity()).getCoinAbbr();
        }
        // The activity's coin must equal one of the three labels; otherwise indexOf returns -1 and
        // get(-1) throws IndexOutOfBoundsException.
        coinIndex = coinTypes.indexOf(defaultCoin);
        selectedCoin = coinTypes.get(coinIndex);
        coinTypeLabel.setText(coinTypes.get(coinIndex));
        selectCoin(selectedCoin);
    }

    /**
     * @param response Api Response
     * @param realm    DB instance
     */
    private void saveAddresses(@NonNull JsonArrayResponse<WalletAddress> response, @NonNull Realm realm) {
        // Runs on Realm's background thread inside the transaction started in onWalletAddress, so
        // it only writes data. Only the first entry of the response list is copied. The
        // userAddresses field it fills is read by showAddress afterwards.
        userAddresses = new UserAddresses();
        userAddresses.setAddress(response.list.get(0).getAddress());
        userAddresses.setCoinType(response.list.get(0).getCoinType());
        userAddresses.setCurrentBalance(response.list.get(0).getCurrentBalance());
        userAddresses.setId(response.list.get(0).getId());
        userAddresses.setLabel((response.list.get(0).getLabel()));
        realm.insertOrUpdate(userAddresses);
    }

    /**
     * Show Address and QR
     */
    private void showAddress() {
        // Called from the success callback once saveAddresses has filled userAddresses; before
        // that the field is null.
        address = userAddresses.getAddress();
        generateQr(userAddresses.getAddress(), qrImage);
        addressText.setText(address);
    }

    /**
     * Manage Error
     *
     * @param error error
     */
    private void onAddressError(@NonNull Throwable error) {
        // The throwable's details are not shown; the user sees one generic message.
        Utils.showMessage(getString(R.string.error_finding_address));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_receive, container, false);
        // Without arguments, initViews is skipped, so none of the view fields or presenters are
        // set.
        arguments = getArguments();
        if (arguments != null) {
            initViews(view);
        }
        return view;
    }

    @Override
    public void onSessionExpired() {
        // Only the refresh is started here; the repeat of the failed request happens in
        // onTokenRefreshed.
        balancePresenter.refreshToken();
    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {
        DataRepository.storeToken(response);
        // The new token is stored first so that the repeated call can read it from BaseApp. The
        // repeat depends on the shared constant, compared ignoring case, and not on which request
        // failed; it re-creates the address for the current coinAbbr.
        if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("CREATEADDRESS")) {
            addressPresenter.createAddress(coinAbbr, BaseApp.getInstance().getAccessToken());
        }
    }

    @Override
    public void onBalances(Response<JsonArrayResponse<WalletBalances>> response) {

    }

    @Override
    public void onWalletAddress(JsonArrayResponse<WalletAddress> response) {
        // A null response, or an empty or null list, changes nothing and leaves any earlier
        // address on screen.
        if (response == null) return;
        if (response.list != null && response.list.size() > 0) {
            // The Realm instance opened here is closed in both the success and the error callback,
            // which run on this thread after the background write finishes.
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransactionAsync(
                    realm1 -> ReceiveAddressFragment.this.saveAddresses(response, realm1),

                    () -> {
                        realm.close();
                        showAddress();
                    },
                    error -> {
                        realm.close();
                        onAddressError(error);
                    }
            );
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onLoading(boolean state) {

    }

    private void generateQr(String address, ImageView target) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // Encodes the address text as a 200 by 200 QR matrix, and BarcodeEncoder turns it into
            // a bitmap. A WriterException is only printed, and the image keeps whatever it showed
            // before.
            BitMatrix bitMatrix = multiFormatWriter.encode(address, BarcodeFormat.QR_CODE, 200, 200);

            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            target.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the address text or the copy row copies the current address. The message
            // puts coinAbbr in place of "%s ", so for BTC it begins "BTC " followed by the copied
            // text.
            case R.id.frt_tvCopyAddress:
            case R.id.ll_copy:
                if (getActivity() != null)
                    Utils.copyText(getActivity(), getString(R.string.address_small), address, String.format("%s " + getString(R.string.address_copied), coinAbbr));
                break;
            case R.id.frt_btnShare:
                if (getActivity() != null)
                    Utils.shareText(getActivity(), getString(R.string.address_small), address, String.format(getString(R.string.share_address), coinAbbr));
                break;
            // These three cases repeat the loadAddress steps with a fixed coin, but they do not
            // change coinIndex, the coin label or the icon, so the cycler keeps counting from its
            // own index.
            case R.id.txtBTC:
                coinAbbr = "BTC";
                 DataRepository dataRepository = new DataRepository();
                UserAddresses userAddress = dataRepository.getWalletAddressesByType(coinAbbr);
                if (userAddress == null || userAddress.getAddress().isEmpty()) {
                    addressPresenter.createAddress(coinAbbr, BaseApp.getInstance().getAccessToken());
                } else {
                    address = userAddress.getAddress();
                    generateQr(userAddress.getAddress(), qrImage);
                    addressText.setText(userAddress.getAddress());
                }
                break;
            case R.id.txtETH:
                coinAbbr = "ETH";
                 // The variables declared in the BTC case share one scope with the whole switch.
                 // Each later case must assign them, because the initializers only run when the
                 // BTC case is taken.
                 dataRepository = new DataRepository();
                userAddress = dataRepository.getWalletAddressesByType(coinAbbr);
                if (userAddress == null || userAddress.getAddress().isEmpty()) {
                    addressPresenter.createAddress(coinAbbr, BaseApp.getInstance().getAccessToken());
                } else {
                    address = userAddress.getAddress();
                    generateQr(userAddress.getAddress(), qrImage);
                    addressText.setText(userAddress.getAddress());
                }
                break;
            case R.id.txtUSS:
                // The txtUSS view selects the "GLAM" coin.
                coinAbbr = "GLAM";
                 dataRepository = new DataRepository();
                userAddress = dataRepository.getWalletAddressesByType(coinAbbr);
                if (userAddress == null || userAddress.getAddress().isEmpty()) {
                    addressPresenter.createAddress(coinAbbr, BaseApp.getInstance().getAccessToken());
                } else {
                    address = userAddress.getAddress();
                    generateQr(userAddress.getAddress(), qrImage);
                    addressText.setText(userAddress.getAddress());
                }
                break;
        }


    }

    public void onCoinTypeClick(View view) {
        switch (view.getId()) {
            case R.id.ll_coin_type:
                // With three labels, index 2 wraps back to 0 and any other index moves up by one.
                if (coinIndex == coinTypes.size() - 1) {
                    coinIndex = 0;
                } else
                    coinIndex = coinIndex + 1;
                coinTypeLabel.setText(coinTypes.get(coinIndex));
                selectedCoin = coinTypes.get(coinIndex);
                selectCoin(selectedCoin);

                break;
        }
    }
}
