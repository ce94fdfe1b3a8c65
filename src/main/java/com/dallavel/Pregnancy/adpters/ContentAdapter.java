/*
 * Shows a single card with a mother text and a child text, and lets the user copy or send both.
 * The adapter keeps the two strings and a context. onCreateViewHolder inflates the layout into a
 * ContentViewHolder that looks up the label, text and button views. onBindViewHolder fills the
 * texts and attaches one click listener per button. Each listener rebuilds a message from what the
 * views currently show, then puts it on the clipboard or starts a send intent through the stored
 * context.
 */
package com.dallavel.Pregnancy.adpters;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavel.Pregnancy.R;

/**
 * Holds no list: the one row is bound from the two strings given to the constructor.
 */
public class ContentAdapter extends RecyclerView.Adapter {
    /**
     * Texts shown in the single row; childText also decides whether that row exists at all (see
     * getItemCount).
     */
    String childText, motherText;

    /**
     * Used for the clipboard service, toasts and startActivity; the intents carry
     * FLAG_ACTIVITY_NEW_TASK so that a context which is not an activity can launch them.
     */
    private Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder is the only place holders are made, and it
        // always returns a ContentViewHolder.
        bindContent((ContentViewHolder) holder, position);
    }

    public ContentAdapter(Context context, String childText, String motherText) {
        this.context = context;
        this.motherText = motherText;
        this.childText = childText;

    }

    public ContentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_txt_content, parent, false);
        // The adapter reference is passed in, but the holder's constructor does not use it.
        return new ContentViewHolder(view, this);
    }

    /**
     * Position p is ignored because there is only one item and every value comes from adapter
     * state; each bind replaces the listeners set by an earlier bind.
     */
    public void bindContent(final ContentViewHolder holder, int p) {

        // Both category labels are fixed strings; only the body texts vary.
        holder.motherCategoryView.setText("الجنين في هذا الإسبوع");

        holder.childCategoryView.setText("أنتِ في هذا الإسبوع");
        holder.motherTextView.setText(motherText);
        holder.childTextView.setText(childText);

        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message is read back from the views rather than the fields, so it matches
                // what is on screen. With labels L1 and L2 and texts A and B it is
                // "\nL1\nA\n\nL2\nB"; only this copy variant puts a blank line between the two
                // halves.
                String text = "\n" + holder.motherCategoryView.getText().toString() + "\n" + holder.motherTextView.getText().toString() + "\n\n"
                        + holder.childCategoryView.getText().toString() + "\n" + holder.childTextView.getText().toString();

                // Below API 11 only the older text-based clipboard manager is available; from API
                // 11 on the text goes in as ClipData through android.content.ClipboardManager.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(text);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // "Copied Text" is only the clip's label; the content is the message text.
                    ClipData clip = ClipData.newPlainText("Copied Text", text);
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(context, "تم نسخ النص بنجاح", Toast.LENGTH_SHORT).show();
            }
        });


        holder.facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same message as the copy button, but with a single newline between the halves,
                // e.g. "\nL1\nA\nL2\nB".
                String text = "\n" + holder.motherCategoryView.getText().toString() + "\n" + holder.motherTextView.getText().toString() + "\n"
                        + holder.childCategoryView.getText().toString() + "\n" + holder.childTextView.getText().toString();
                final String appName = "com.facebook.orca";

                Intent facebookIntent = new Intent();
                facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                facebookIntent .setAction(Intent.ACTION_SEND);
                facebookIntent .putExtra(Intent.EXTRA_TEXT, text );
                facebookIntent .setType("text/plain");
                // Binding the intent to one package makes startActivity throw
                // ActivityNotFoundException when that app is absent; the catch shows a toast
                // instead of crashing.
                facebookIntent .setPackage(appName);
                try {
                    context.startActivity(facebookIntent );
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context,"Facebook Messenger not Installed",Toast.LENGTH_SHORT).show();
                }
            }
        });


        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String text = "\n" + holder.motherCategoryView.getText().toString() + "\n" + holder.motherTextView.getText().toString() + "\n"
                        + holder.childCategoryView.getText().toString() + "\n" + holder.childTextView.getText().toString();
                Intent i = new Intent(Intent.ACTION_SEND);

                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT,text);
                // Wrapping the intent in a chooser makes the system show the app list each time
                // instead of using a remembered default.
                context.startActivity(Intent.createChooser(i, "Share with :"));
            }
        });

        holder.whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = "\n" + holder.motherCategoryView.getText().toString() + "\n" + holder.motherTextView.getText().toString() + "\n"
                        + holder.childCategoryView.getText().toString() + "\n" + holder.childTextView.getText().toString();
                String appName = "com.whatsapp";
                // A non-empty app name makes shareText send straight to a single package instead
                // of opening the chooser.
                shareText(text, appName);

            }
        });

        holder.smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = "\n" + holder.motherCategoryView.getText().toString() + "\n" + holder.motherTextView.getText().toString() + "\n"
                        + holder.childCategoryView.getText().toString() + "\n" + holder.childTextView.getText().toString();
                // ACTION_VIEW with the mms-sms type and the sms_body extra opens a messaging app
                // with the text filled in; if nothing handles it, the exception is only printed.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.putExtra("sms_body", text);
                sendIntent.setType("vnd.android-dir/mms-sms");
                try {
                    context.startActivity(sendIntent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * With an empty app name the chooser opens. Otherwise the package literal set below is used,
     * whatever non-empty value app holds. Any exception, including a missing target app, is caught
     * and printed, so the tap then has no visible effect.
     */
    public void shareText(String sharedText, String app) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT,
                    sharedText);
            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (app.isEmpty()) {
                context.startActivity(Intent.createChooser(sharingIntent, "Share with :"));
            } else {
                sharingIntent.setPackage("com.whatsapp");
                context.startActivity(sharingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // One row while childText is set and none when it is null; motherText is not checked, so a
        // null mother text still yields a row.
        return childText != null ? 1 : 0;
    }

    /**
     * A non-static inner class, so each holder keeps a reference to the enclosing adapter.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {

        protected TextView motherCategoryView;
        protected TextView motherTextView;
        protected TextView childCategoryView;
        protected TextView childTextView;
        ImageView copyButton;
        ImageView facebookButton;
        ImageView shareButton;
        ImageView whatsappButton;
        ImageView smsButton;



        /**
         * Looks up all nine views once per inflated layout, so binding needs no findViewById
         * calls; the contentAdapter parameter is not used here.
         */
        public ContentViewHolder(View itemView, final ContentAdapter contentAdapter) {
            super(itemView);
            motherCategoryView = itemView.findViewById(R.id.motherCategory);
            motherTextView = itemView.findViewById(R.id.motherTxt);
            childCategoryView = itemView.findViewById(R.id.chiledCategory);
            childTextView = itemView.findViewById(R.id.chiledtxt);
            copyButton = itemView.findViewById(R.id.btn_copy);
            facebookButton = itemView.findViewById(R.id.btn_facebook);
            shareButton = itemView.findViewById(R.id.btn_share);
            whatsappButton = itemView.findViewById(R.id.btn_whatsapp);
            smsButton= itemView.findViewById(R.id.btn_send);

        }
    }
}
