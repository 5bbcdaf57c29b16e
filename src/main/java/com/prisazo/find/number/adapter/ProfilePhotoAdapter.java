/*
 * Shows contacts as a stack of photo cards, each asking whether to save the photo to that contact.
 * The no button flings a card left and the yes button flings it right. Binding loads the photo URL
 * with Glide and fills in the name, the location and the prompt; only position 0 has its disabled
 * overlay hidden, so only the first card can be used. Each fling animates for 300 ms, then hides
 * the card and reports the choice through the OnSwipeListener set with setListener. The adapter
 * never removes items itself, so the caller decides what happens to the list after each swipe.
 */
package com.prisazo.find.number.adapter;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prisazo.find.number.CustomViews.RoundedImageView;
import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.prisazo.find.number.contacts.Contact;

import java.util.ArrayList;

public class ProfilePhotoAdapter extends RecyclerView.Adapter<ProfilePhotoAdapter.PhotoViewHolder> {

    private final Activity activity;
    private ArrayList<Contact> photos;
    private OnSwipeListener listener;

    public ProfilePhotoAdapter(Activity activity, ArrayList<Contact> photos) {
        this.activity = activity;
        this.photos = photos;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhotoHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        bindPhotoHolder(holder, position);
    }

    public PhotoViewHolder createPhotoHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.find_photos_item, parent, false);
        return new PhotoViewHolder(view);
    }

    public void bindPhotoHolder(PhotoViewHolder holder, int position) {
        // A fling ends by hiding the card, so a reused holder has to be made visible again.
        holder.card.setVisibility(View.VISIBLE);
        // A yes fling keeps its end state on the card; a rebound card starts in place.
        holder.card.clearAnimation();
        Glide.with(activity).load(photos.get(position).getPhotoUrl()).into(holder.profileImage);
        holder.nameText.setText(photos.get(position).getName());
        holder.locationText.setText(photos.get(position).getLocation());
        holder.instructionText.setText("Would you like to save this photo to " + photos.get(position).getName() + "'s contact?");
        // Every card except the first is covered by the disabled frame, so only the top card takes
        // input.
        if (position == 0) { holder.disabledFrame.setVisibility(View.GONE); } else { holder.disabledFrame.setVisibility(View.VISIBLE); }
        // The handlers capture this holder, so the animation runs on the card shown in this row.
        holder.noButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { swipeLeft(holder); }
        });
        holder.yesButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { swipeRight(holder); }
        });
    }

    @Override
    public int getItemCount() { return photos.size(); }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, instructionText, locationText;
        FrameLayout disabledFrame;
        LinearLayout noButton, yesButton;
        RoundedImageView profileImage;
        CardView card;

        public PhotoViewHolder(View view) {
            super(view);
            disabledFrame = view.findViewById(R.id.disabledFrame);
            instructionText = view.findViewById(R.id.txtInstruction);
            profileImage = view.findViewById(R.id.imgProfile);
            nameText = view.findViewById(R.id.txtName);
            locationText = view.findViewById(R.id.txtLocation);
            noButton = view.findViewById(R.id.noBtnLinear);
            yesButton = view.findViewById(R.id.yesBtnLinear);
            card = view.findViewById(R.id.mainCard);
            // Makes the photo a square of scaleToScreen(500) on each side; the cast assumes the
            // image's parent is a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) profileImage.getLayoutParams();
            layoutParams.width = layoutParams.height = PreferenceManager.scaleToScreen(500);
        }
    }

    /**
     * Moves the card left by scaleToScreen(700) and 30 px down, rotates it -10 degrees around its
     * center and fades it to half opacity, all over 300 ms. The set has no fill-after, so the card
     * snaps back at the end and is then hidden.
     */
    private void swipeLeft(final PhotoViewHolder holder) {
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.5f);
        alpha.setDuration(300);

        RotateAnimation rotate = new RotateAnimation(0, -10, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(false);

        TranslateAnimation translate = new TranslateAnimation(0, -PreferenceManager.scaleToScreen(700), 0, 30);
        translate.setDuration(300);
        translate.setFillAfter(false);
        set.addAnimation(translate);
        set.addAnimation(rotate);
        set.addAnimation(alpha);

        holder.card.startAnimation(set);

        // Adding the listener after startAnimation still works, because the animation runs on
        // later frames and onAnimationEnd fires after them.
        set.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) { }
            public void onAnimationRepeat(Animation animation) { }
            public void onAnimationEnd(Animation animation) {
                holder.card.setVisibility(View.GONE);
                if (listener != null) { listener.onSwiped(false); }
            }
        });
    }

    /**
     * Mirrors swipeLeft to the right. The set keeps its end state, which bindPhotoHolder clears
     * when the holder is reused.
     */
    private void swipeRight(final PhotoViewHolder holder) {
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.5f);
        alpha.setDuration(300);

        RotateAnimation rotate = new RotateAnimation(0, 10, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);

        TranslateAnimation translate = new TranslateAnimation(0, PreferenceManager.scaleToScreen(700), 0, 30);
        translate.setDuration(300);

        set.addAnimation(translate);
        set.addAnimation(rotate);
        set.addAnimation(alpha);
        set.setFillAfter(true);
        holder.card.startAnimation(set);

        set.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) { }
            public void onAnimationRepeat(Animation animation) { }
            public void onAnimationEnd(Animation animation) {
                holder.card.setVisibility(View.GONE);
                if (listener != null) { listener.onSwiped(true); }
            }
        });
    }

    /**
     * Only one listener is kept; a new call replaces the old one, and null stops the reports.
     */
    public void setListener(OnSwipeListener listener) { this.listener = listener; }

    /**
     * Receives true after a yes fling and false after a no fling, once the card has been hidden.
     */
    public interface OnSwipeListener { void onSwiped(boolean yesOrNo); }

}
