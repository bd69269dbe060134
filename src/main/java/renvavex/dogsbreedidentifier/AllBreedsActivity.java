package renvavex.dogsbreedidentifier;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import renvavex.dogsbreedidentifier.model.Breed;
import renvavex.dogsbreedsidentifier.R;

/**
 * Lists every breed by name; a tap opens its Wikipedia page.
 */
public class AllBreedsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /** Opens WikipediaActivity for the breed at position id of the breed list. */
    public static void openBreed(Activity activity, int id) {
        Intent iWikipedia = new Intent(activity, WikipediaActivity.class);
        iWikipedia.putExtra("com.renvavex.BREED", new Breed(id, Breeds.getWikiTitle(activity, id)));
        activity.startActivity(iWikipedia);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.breed_list_activity);

        ListView breedList = findViewById(R.id.breedList);
        breedList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.breed_names)));
        breedList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openBreed(this, position);
    }
}
