package soldelia.forum.app.whatsappstickers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import soldelia.forum.dto.TStickerStore;
import soldelia.forum.util.StickerManager;

import unnamed.StickerPackBackListener;

/**
 * The sticker packs that can go to WhatsApp, by name; a tap opens the pack.
 */
public class StickerPackListActivity extends AddStickerPackActivity {

    public ArrayList<TStickerStore> mStickerPacks = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStickerPacks = StickerManager.getStickerStoreList(this);

        ListView listView = new ListView(this);
        ArrayList<String> names = new ArrayList<>();
        for (TStickerStore pack : mStickerPacks) {
            names.add(pack.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= mStickerPacks.size()) return;
                Intent intent = new Intent(StickerPackListActivity.this, StickerPackDetailsActivity.class);
                intent.putExtra(StickerPackDetailsActivity.EXTRA_STICKER_PACK_ID, mStickerPacks.get(position).getId());
                startActivity(intent);
            }
        });
        Button btnBack = new Button(this);
        btnBack.setText(android.R.string.cancel);
        btnBack.setOnClickListener(new StickerPackBackListener(this));
        listView.addFooterView(btnBack);
        setContentView(listView);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
