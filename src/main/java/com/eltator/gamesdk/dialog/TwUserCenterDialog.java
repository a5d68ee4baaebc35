/*
 * A DialogFragment whose layout and views are looked up by name through TwUtils.addRInfo. It fills
 * the name from TWSDK's user and takes the event from the GameEventBean in its arguments. Glide
 * loads the event icon only when that event's status is true.
 */
package com.eltator.gamesdk.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.net.model.GameEventBean;
import com.eltator.gamesdk.utils.TwUtils;

/** The user centre: the signed-in user's name and, while the game event is on, its icon. */
public class TwUserCenterDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(TwUtils.addRInfo("layout", "eltator_dialog_user_center"), container, false);
        TextView userName = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_user_name"));
        if (TWSDK.getInstance().getUser() != null) {
            userName.setText(TWSDK.getInstance().getUser().getUsername());
        }
        // getArguments is null unless the caller set arguments. A bundle without this key gives a
        // null bean, and then no icon is shown.
        GameEventBean gameEventBean = getArguments().getParcelable("gameEventBean");
        // A bean that came through the Parcel always has data and eventInfo, because
        // GameEventBean's CREATOR builds both.
        if (gameEventBean != null && gameEventBean.getData().getEventInfo().isStatus()) {
            ImageView eventIcon = (ImageView) view.findViewById(TwUtils.addRInfo("id", "eltator_event_icon"));
            Glide.with(getActivity()).load(gameEventBean.getData().getEventInfo().getIcon()).into(eventIcon);
        }
        return view;
    }
}
