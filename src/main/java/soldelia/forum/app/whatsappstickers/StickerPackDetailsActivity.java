package soldelia.forum.app.whatsappstickers;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import soldelia.forum.dto.TStickerStore;
import soldelia.forum.util.StickerManager;

import unnamed.StickerPackBackClickListener;

/**
 * One sticker pack: its name, how many stickers it has, and a button that adds it to WhatsApp.
 */
public class StickerPackDetailsActivity extends AddStickerPackActivity {

    public static final String EXTRA_STICKER_PACK_ID = "sticker_pack_id";

    public TStickerStore mStickerPack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String packId = getIntent() != null ? getIntent().getStringExtra(EXTRA_STICKER_PACK_ID) : null;
        mStickerPack = packId != null ? StickerManager.getStickerStoreById(this, packId) : null;
        if (mStickerPack == null) {
            finish();
            return;
        }

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView tvName = new TextView(this);
        tvName.setTextSize(20);
        tvName.setText(mStickerPack.getName());
        root.addView(tvName);

        TextView tvCount = new TextView(this);
        int count = mStickerPack.getItems() != null ? mStickerPack.getItems().size() : 0;
        tvCount.setText(String.valueOf(count));
        root.addView(tvCount);

        Button btnAdd = new Button(this);
        btnAdd.setText("Add to WhatsApp");
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addStickerPackToWhatsApp(mStickerPack.getId(), mStickerPack.getName());
            }
        });
        root.addView(btnAdd);

        Button btnBack = new Button(this);
        btnBack.setText(android.R.string.cancel);
        btnBack.setOnClickListener(new StickerPackBackClickListener(this));
        root.addView(btnBack);

        setContentView(root);
    }
}
