/*
 * Runs a store's photo wall. It lists photos from the service in a grid, reloads on swipe, opens
 * MuralZoomActivity for a tapped photo, and uploads photos taken with the camera. AbrirCamera
 * sends the camera app to a temp file whose path survives recreation. onActivityResult decodes
 * that file through Imagens, saves a copy and uploads it behind a progress dialog. A successful
 * upload, or a zoom screen that returns RESULT_OK, reloads the grid through getListaImagens.
 * ListaMural is shared: getListaImagens replaces it, and the grid click reads from it by position.
 */
package com.lornedor.lornedor.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lornedor.lornedor.R;
import com.lornedor.lornedor.model.AppHelper;
import com.lornedor.lornedor.service.LornedorService;
import com.lornedor.lornedor.service.data.MuralResponse;
import com.lornedor.lornedor.service.data.MuralSendResponse;

import java.io.File;
import java.io.IOException;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class MuralActivity extends AppCompatActivity
{
    private GridView gridViewMural;
    private ProgressBar pbMural;
    private SwipeRefreshLayout srfMural;
    /**
     * This holds the last list received with status "ok", in the same order as the grid's adapter.
     * It is null until the first load succeeds.
     */
    private List<MuralResponse.Mural> ListaMural;
    private String vCameraPathFoto;
    private Toolbar toolbar;
    /**
     * This is the store id sent with every list and upload call, 0 when the intent has no "loja"
     * extra.
     */
    private int vIdLoja;

    /**
     * These request codes let onActivityResult tell camera, gallery and zoom results apart.
     */
    private final int CAMERA_REQUEST = 1;
    private final int GALERIA_REQUEST = 2;
    private final int ZOOM_REQUEST = 3;
    private static final String STATE_CAMERA_PATH = "camera_path";
    /**
     * A new dialog is made for each upload, and both upload callbacks dismiss it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mural_2);
        // The camera may outlive this screen; the photo's path comes back with it.
        if (savedInstanceState != null) {
            vCameraPathFoto = savedInstanceState.getString(STATE_CAMERA_PATH);
        }

        gridViewMural = (GridView) findViewById(R.id.gvMural);
        srfMural = (SwipeRefreshLayout) findViewById(R.id.srfMural);

        srfMural.setColorSchemeResources(R.color.primary, R.color.primary_dark);
        srfMural.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down refresh runs the same reload as the first load.
                getListaImagens();
            }
        });

        gridViewMural.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position indexes ListaMural because the adapter was built from that same
                    // list. A tap before any list has loaded finds it null, and the caught
                    // exception makes the tap do nothing.
                    MuralResponse.Mural vMural = ListaMural.get(position);
                    Intent i = new Intent(MuralActivity.this, MuralZoomActivity.class);
                    i.putExtra("url", vMural.getUrl());
                    i.putExtra("thumb", vMural.getThumb());
                    i.putExtra("data", vMural.getData());
                    i.putExtra("id", vMural.getID());
                    i.putExtra("proprio", vMural.getProprio());
                    // A RESULT_OK from the zoom screen reloads the grid.
                    startActivityForResult(i, ZOOM_REQUEST);
                } catch (Exception e) {
                    return;
                }
            }
        });

        Bundle extras = getIntent().getExtras();
        vIdLoja = 0;
        try {
            // When the intent has no extras, the call on null throws, and the caught exception
            // leaves 0. A missing key also gives 0.
            vIdLoja = extras.getInt("loja");
        } catch (Exception e) {
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        toolbar.setTitle("Mural");
        toolbar.setSubtitle("Compartilhe esse momento");
        // The progress bar lives inside the toolbar. It and srfMural must be found before the
        // getListaImagens call below uses them.
        pbMural = (ProgressBar) toolbar.findViewById(R.id.toolbar_progress_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getListaImagens();

        // The status bar colour is set only on API 21 and up; older versions keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.primary_dark));
        }
    }

    public void AbrirCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no camera app can handle the intent, the method does nothing.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                Imagens clsImagens = new Imagens();
                photoFile = clsImagens.createTempFile();
                // The path is kept in a field, and in the saved state, because, with EXTRA_OUTPUT
                // set, onActivityResult reads the photo from this file.
                vCameraPathFoto = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                // photoFile stays null here, so the camera is not started.
                Toast.makeText(this, "Não foi possível acessar a memória", Toast.LENGTH_LONG).show();
            }
            if (photoFile != null) {
                // With EXTRA_OUTPUT set, the camera writes the full photo into this file rather
                // than returning it in the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, CAMERA_REQUEST);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CAMERA_PATH, vCameraPathFoto);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == CAMERA_REQUEST || requestCode == GALERIA_REQUEST) {
            Bitmap bitmap = null;

            try {

                Imagens clsImagens = new Imagens();

                // A cancelled or failed result leaves bitmap null, so nothing is uploaded and no
                // message is shown.
                if(requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
                    bitmap = clsImagens.getImagemRotacionada(vCameraPathFoto);
                } else if (requestCode == GALERIA_REQUEST && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    Uri filePath = data.getData();
                    // The path of the returned URI is used directly as a file path for decoding.
                    bitmap = clsImagens.getImagemRotacionada(filePath.getPath());
                }

                if(bitmap != null) {
                    File vFile = clsImagens.salvarBitmap(bitmap);

                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("Enviando Foto...");
                    progressDialog.show();

                    TypedFile typedImage = new TypedFile("image/*", vFile);

                    AppHelper clsAppHelper = new AppHelper(this);
                    LornedorService service = clsAppHelper.createService();
                    // The store id goes as text, e.g. 0 becomes "0".
                    service.uploadImagem(Integer.toString(vIdLoja), typedImage, new retrofit.Callback<MuralSendResponse>(){
                        @Override
                        public void success(MuralSendResponse s, Response response) {
                            progressDialog.dismiss();
                            // Only the status "ok" reloads the grid. Any other status shows the
                            // response's toString in a toast.
                            if (s.getStatus().equals("ok"))
                            {
                                Toast.makeText(MuralActivity.this, "Foto enviada com sucesso!", Toast.LENGTH_LONG).show();
                                getListaImagens();
                            }
                            else
                            {
                                Toast.makeText(MuralActivity.this, s.toString(), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            progressDialog.dismiss();
                            Toast.makeText(MuralActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }

            } catch (Exception ex) {
                // Exceptions from decoding, saving or starting the upload are logged, and the user
                // is told that the photo was not sent.
                Log.e("Upload", "erro: " + ex.getMessage());
                Toast.makeText(this, "Não foi possível enviar a foto", Toast.LENGTH_LONG).show();
            }
        }
        else if (requestCode == ZOOM_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                getListaImagens();
            }
        }
    }

    private void getListaImagens() {
        // Both the toolbar spinner and the swipe indicator show while loading, and each callback
        // hides both.
        pbMural.setVisibility(View.VISIBLE);
        srfMural.setRefreshing(true);

        AppHelper clsAppHelper = new AppHelper(this);
        LornedorService service = clsAppHelper.createService();
        service.listPhotos(Integer.toString(vIdLoja), new retrofit.Callback<MuralResponse>(){
            @Override
            public void success(MuralResponse s, Response response) {
                pbMural.setVisibility(View.GONE);
                srfMural.setRefreshing(false);
                if (s.getStatus().equals("ok"))
                {
                    ListaMural = s.getContent();
                    // A status "ok" with null content clears the grid and tells the user there are
                    // no images.
                    if(ListaMural != null) {
                        gridViewMural.setAdapter(new AdaptadorMural(MuralActivity.this, ListaMural));
                    }
                    else {
                        gridViewMural.setAdapter(null);
                        Toast.makeText(MuralActivity.this, "Não existem imagens", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(MuralActivity.this, s.toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                srfMural.setRefreshing(false);
                pbMural.setVisibility(View.GONE);
                Toast.makeText(MuralActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // menu_mural holds action_nova_foto, which starts the camera.
        getMenuInflater().inflate(R.menu.menu_mural, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_nova_foto:
                AbrirCamera();
                break;
        }

        // Every item, including any not handled above, counts as handled.
        return true;
    }


}
