/*
 * Shows a list of PromoteApp offers in a RecyclerView, one inflated row per offer. Binding fills
 * title, description, a two-line points label and a coloured type badge, loads the icon through
 * PicassoHolder, and starts or stops looping animations based on the offer's flags. Each animator
 * is stored in its target view's tag, so a recycled row can find and cancel the previous offer's
 * animation before a new one starts or the view is reset. The offer list belongs to the adapter;
 * setApps refills it and removeApp deletes by id, and both notify the RecyclerView.
 */
package org.welnodex;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class OffersAdapter extends RecyclerView.Adapter {

    /**
     * Owned list that every position refers to; setApps refills this same instance instead of
     * replacing the reference.
     */
    private List<PromoteApp> apps = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds OfferViewHolder instances.
        bindItem((OfferViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOfferViewHolder(parent, viewType);
    }

    public OfferViewHolder createOfferViewHolder(ViewGroup parent, int itemType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params resolve.
        View controlView = inflater.inflate(R.layout.list_item_welnodex_offer, parent, false);
        return new OfferViewHolder(controlView);
    }

    public void bindItem(OfferViewHolder holder, int position) {
        PromoteApp app = apps.get(position);

        holder.title.setText(app.getTitle());
        holder.description.setText(app.getDescription());

        // Puts the number and the currency on separate lines, e.g. 50 points in "coins" becomes
        // "50\ncoins".
        String points = String.valueOf(app.getPoints()) + "\n" + app.getCurrency();
        holder.points.setText(points);

        SearchType installType = app.getInstallType();
        String type = installType.getCode();
        int typeColor;
        // Any usage offer overrides the install type code with "USE" and a teal badge; otherwise
        // REGULAR gets blue and every other install type purple.
        if (app.getUsageType() != UsageType.NO_USAGE) {
            type = "USE";
            typeColor = Color.parseColor("#34C8DB");
        } else if (installType == SearchType.REGULAR) {
            typeColor = Color.parseColor("#3498db");
        } else {
            typeColor = Color.parseColor("#9b59b6");
        }
        holder.type.setText(type);
        holder.type.setBackgroundColor(typeColor);

        PicassoHolder
                .getInstance(holder.icon.getContext())
                .load(app.getIcon())
                .into(holder.icon);


        // Each flag either starts or stops its animation, so a recycled row never keeps a loop
        // left over from the offer it showed before.
        if (OffersLoader.hasFlag(app, "animate_icon")) {
            startIconRotation(holder.icon);
        } else {
            stopIconRotation(holder.icon);
        }

        if (OffersLoader.hasFlag(app, "animate_info_block")) {
            startPulse(holder.infoBlock);
        } else {
            stopPulse(holder.infoBlock);
        }

        if (OffersLoader.hasFlag(app, "animate_title")) {
            startColorAnimation(holder.title);
        } else {
            stopColorAnimation(holder.title);
        }
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    PromoteApp getApp(int index) {
        return apps.get(index);
    }

    /**
     * Returns the live list; changes made through it reach the RecyclerView only if the caller
     * notifies it.
     */
    List<PromoteApp> getApps() {
        return apps;
    }

    void setApps(List<PromoteApp> newList) {
        apps.clear();
        apps.addAll(newList);
        notifyDataSetChanged();
    }

    /**
     * Matches by id rather than by reference; the loop runs to the end, so with duplicate ids the
     * last match is the one removed.
     */
    void removeApp(@NonNull PromoteApp app) {
        int position = -1;
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getId().equals(app.getId())) {
                position = i;
            }
        }
        if (position != -1) {
            apps.remove(position);
            // Notifying one removed position lets RecyclerView animate that row instead of
            // rebinding the whole list.
            notifyItemRemoved(position);
        }
    }

    private void startIconRotation(ImageView icon) {
        // Cancelling any earlier animator first keeps two rotations from fighting over the same
        // view.
        stopIconRotation(icon);
        ObjectAnimator animator = ObjectAnimator.ofFloat(
                icon,
                "rotationY",
                0f,
                360f
        );
        // One full 0 to 360 degree turn every 2500 ms; the linear interpolator keeps the speed
        // constant, so restarting at 0 shows no visible jump.
        animator.setDuration(2500);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        // The tag is how stopIconRotation finds this animator on a later bind.
        icon.setTag(animator);
    }

    private void stopIconRotation(ImageView icon) {
        ObjectAnimator animator = (ObjectAnimator) icon.getTag();
        if (animator != null) {
            animator.cancel();
            // Clearing the target drops the animator's reference to the view, which may be reused
            // for another row.
            animator.setTarget(null);
            icon.setTag(null);
            // Cancel leaves the view at whatever angle it had reached, so the rotation is reset
            // explicitly.
            icon.setRotationY(0);
        }
    }

    private void startPulse(View view) {
        stopPulse(view);
        // Grows the block by 3% in both directions.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.03f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.03f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                scaleX,
                scaleY);
        objectAnimator.setDuration(1000);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        // REVERSE makes each 1000 ms pass go 1.0 to 1.03 and then back, so the pulse never snaps
        // back to its start size.
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        objectAnimator.start();
        view.setTag(objectAnimator);

    }
    private void stopPulse(View view) {
        ObjectAnimator anim = (ObjectAnimator) view.getTag();
        if (anim != null) {
            anim.cancel();
            anim.setTarget(null);
            view.setTag(null);
            // Restores normal size, since cancel can stop partway through a pulse.
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
        }
    }

    private void startColorAnimation(TextView title) {
        stopColorAnimation(title);
        int colorA = ResourcesCompat.getColor(title.getResources(), R.color.welnodex_blue_light, null);
        int colorB = ResourcesCompat.getColor(title.getResources(), R.color.welnodex_pink, null);
        // textColor is animated as an int; the ArgbEvaluator blends each colour channel, whereas
        // plain integer steps between two packed colours would flash unrelated colours.
        ObjectAnimator animator = ObjectAnimator.ofInt(title, "textColor", colorA, colorB);
        animator.setEvaluator(new ArgbEvaluator());
        animator.setDuration(1000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.start();
        title.setTag(animator);
    }

    private void stopColorAnimation(TextView title) {
        ObjectAnimator anim = (ObjectAnimator) title.getTag();
        if (anim != null) {
            anim.cancel();
            anim.setTarget(null);
            title.setTag(null);
            // Returns to colorA, the same colour the animation starts from.
            int color = ResourcesCompat.getColor(title.getResources(), R.color.welnodex_blue_light, null);
            title.setTextColor(color);
        }
    }

    /**
     * Looks up each child view once per inflated row, so binding does no view searches.
     */
    static class OfferViewHolder extends RecyclerView.ViewHolder {
        View infoBlock;
        ImageView icon;
        TextView title;
        TextView type;
        TextView description;
        TextView points;

        OfferViewHolder(View itemView) {
            super(itemView);
            infoBlock = itemView.findViewById(R.id.info_block);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            type = (TextView) itemView.findViewById(R.id.type);
            description = (TextView) itemView.findViewById(R.id.description);
            points = (TextView) itemView.findViewById(R.id.points);
        }
    }
}
