/*
 * Shows one mural photo in a zoomable view and lets the user save it to the gallery, share it, or
 * delete it when mProprio is set. onCreate reads the photo's URL, id, ownership flag and timestamp
 * from the launching intent, fills the toolbar, and starts a background download whose bitmap
 * lands in priImagem. Saving and sharing both go through Salvar, which inserts that bitmap into
 * the MediaStore; sharing then sends the returned content URI to a chooser. Deletion calls the
 * remote service and, when the reply reports success, finishes with RESULT_OK.
 */
package com.lornedor.lornedor.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lornedor.lornedor.R;
import com.lornedor.lornedor.model.AppHelper;
import com.lornedor.lornedor.service.LornedorService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

public class MuralZoomActivity extends ActionBarActivity{
    private ProgressBar pbMuralZoom;
    private TouchImageView tivMuralZoom;
    private ProgressDialog progressDialog;
    /**
     * Mural id taken from the "id" extra and sent to the service when the photo is removed.
     */
    private String vIdMural;
    private String vThumb;
    /**
     * Bitmap of the loaded photo, written in onPostExecute and read by Salvar; it stays null until
     * the download finishes, and also when decoding returned null.
     */
    private Bitmap priImagem;
    /**
     * True only when the "proprio" extra equals "1"; RemoverFoto refuses to delete when it is
     * false.
     */
    private Boolean mProprio;
    private View lltMuralZoom;
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mural_zoom);
        pbMuralZoom = (ProgressBar) findViewById(R.id.pbMuralZoom);
        lltMuralZoom = findViewById(R.id.lltMuralZoom);

        toolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
        toolbar.setTitle("Foto");

        Bundle extras = getIntent().getExtras();
        // Stays empty when the intent has no extras; new URL("") then throws inside the task, so
        // the unavailable-image drawable is shown.
        String vURL = "";
        if (extras != null) {
            vURL = extras.getString("url");
            vIdMural = extras.getString("id");
            vThumb = extras.getString("thumb");
            mProprio = extras.getString("proprio").equals("1");
            // The "data" extra is read as yyyy-MM-dd HH:mm:ss and rewritten as dd/MM/yyyy HH:mm:ss
            // for the subtitle; if parsing fails, the raw string is shown unchanged.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String vData = extras.getString("data");
            try {
                Date dt = fmt.parse(vData);
                fmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                vData = fmt.format(dt);
            }catch (ParseException e){
            }
            toolbar.setSubtitle(vData);
        }
        tivMuralZoom = (TouchImageView) findViewById(R.id.tivMuralZoom);
        tivMuralZoom.setMaxZoom(4f);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Starts the download; the pbMuralZoom spinner stays visible until onPostExecute hides it.
        getImage(vURL);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.primary_dark));
        }
    }

    private void getImage(String pURL){
        // doInBackground fetches and decodes on a worker thread, and onPostExecute then updates
        // the views on the UI thread.
        class GetImage extends AsyncTask<String, Void, Bitmap> {

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                pbMuralZoom.setVisibility(View.GONE);
                // A null bitmap gets the error toast instead, and priImagem is still overwritten
                // with it below.
                if (result != null) {
                    tivMuralZoom.setImageBitmap(result);
                }else{
                    Toast.makeText(MuralZoomActivity.this, "Não foi possivel carregar foto", Toast.LENGTH_LONG).show();
                }
                priImagem = result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Bitmap doInBackground(String... params) {
                String url = params[0];
                Bitmap vFoto = null;
                try {
                    InputStream in = new URL(url).openStream();

                    vFoto = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    // Any exception, such as a malformed URL or a network error, swaps in the
                    // bundled unavailable-image drawable; a null result comes from decodeStream
                    // returning null for bytes it cannot decode.
                    vFoto = BitmapFactory.decodeResource(getResources(), R.drawable.imagem_indisponivel);
                }
                return vFoto;
            }
        }

        new GetImage().execute(pURL);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mural_zoom, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch ends by returning true, including item ids not listed here.
        switch (item.getItemId()) {
            case android.R.id.home: finish();
                break;
            case R.id.action_salvar:
                Salvar(true);
                break;
            case R.id.action_compartlhar:
                // Saves without any message first, because the share intent needs a content URI to
                // point at.
                String vImagemSalva = Salvar(false);
                // Nothing to share if the photo could not be stored
                if (vImagemSalva == null) {
                    break;
                }
                Uri imageUri = Uri.parse(vImagemSalva);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.setType("image/jpeg");
                // Lets the receiving app read the MediaStore URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Compartilhar"));
                break;
            case R.id.action_deletar:
                RemoverFoto();
                break;
        }

        return true;
    }

    /**
     * Inserts priImagem into the MediaStore, titled with the current timestamp. Returns the
     * content URI string, or null if nothing was stored; an exception from the insertion is
     * swallowed. Only when pMostrarToast is true, the snackbar tells of the saved photo, or a toast
     * of the failure.
     */
    private String Salvar(boolean pMostrarToast){
        String vRetorno = null;
        // The title is the local time in yyyyMMdd_HHmmss form, so two saves within the same second
        // get the same title.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        try {
            // Builds the LorneDor folder under the public Pictures directory; the mkdirs result is
            // not checked, and only an exception leads to this toast.
            File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "LorneDor" + File.separator);
            root.mkdirs();
        }catch (Exception e){
            Toast.makeText(this, "Não foi possível salvar a foto, verifique o espaço disponível no seu dispositivo!", Toast.LENGTH_LONG).show();
        }
        try {
            vRetorno = MediaStore.Images.Media.insertImage(getContentResolver(), priImagem, timeStamp, "Mural LorneDor");
            if(pMostrarToast && vRetorno != null) {
                Snackbar.make(lltMuralZoom, "A foto foi salva na sua galeria", Snackbar.LENGTH_LONG)
                        .setAction("Ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .setActionTextColor(getResources().getColor(R.color.material_accent)).show();
            }
        }catch (Exception e){
        }
        if (pMostrarToast && vRetorno == null) {
            Toast.makeText(this, "Não foi possível salvar a foto, verifique o espaço disponível no seu dispositivo!", Toast.LENGTH_LONG).show();
        }
        return vRetorno;
    }

    private void RemoverFoto(){
        // Ownership comes only from the intent's "proprio" extra.
        if (!mProprio) {
            Snackbar.make(lltMuralZoom, "É permitido excluir somente as suas próprias fotos", Snackbar.LENGTH_LONG)
                    .setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .setActionTextColor(getResources().getColor(R.color.material_accent)).show();
        }else{
            // The dialog stays up until one of the two callbacks dismisses it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Removendo Foto...");
            progressDialog.show();
            final AppHelper clsAppHelper = new AppHelper(MuralZoomActivity.this);
            final LornedorService service = clsAppHelper.createService();

            // Retrofit 1 delivers these callbacks on the main thread, so they touch views and
            // finish the activity directly.
            final retrofit.Callback<Response> vCallback = new retrofit.Callback<Response>() {

                @Override
                public void success(Response s, Response response) {
                    progressDialog.dismiss();
                    BufferedReader reader = null;
                    TypedInput body = response.getBody();
                    // The body is collected line by line and joined with the platform line
                    // separator; an IOException keeps whatever was read up to that point.
                    StringBuilder out = new StringBuilder();
                    try {
                        reader = new BufferedReader(new InputStreamReader(body.in()));
                        String newLine = System.getProperty("line.separator");
                        String line;
                        while ((line = reader.readLine()) != null) {
                            out.append(line);
                            out.append(newLine);
                        }
                    } catch (IOException e) {
                    }

                    // Success is a substring test on the raw text: a body containing "status":"ok"
                    // passes. RESULT_OK tells a caller that started this screen for a result that
                    // the photo was removed.
                    if (out.toString().indexOf("status\":\"ok") >= 0) { //TODO: Ajustar validacao. not acurate
                        Toast.makeText(MuralZoomActivity.this,"Foto removida com sucesso!", Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        finish();
                    }else{
                        // Any other body shows the string form of the Response object.
                        Toast.makeText(MuralZoomActivity.this, s.toString(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    progressDialog.dismiss();
                    Toast.makeText(MuralZoomActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();

                }
            };
            // The result arrives asynchronously in vCallback.
            service.removePhoto(vIdMural, vCallback);
        }
    }


}
