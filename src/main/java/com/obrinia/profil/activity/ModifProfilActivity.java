/*
 * Lets the user edit profile fields, change the profile photo and ask for a password reset,
 * starting from values passed as intent extras. onCreate looks up the views, fills them from the
 * intent and keeps the received values so modifyInfo can tell whether anything changed before
 * leaving. A new photo goes through a permission check, a camera or gallery pick, then a square
 * UCrop crop whose success sets imageEdit. Saving sends an account update and, when imageEdit is
 * set, a Base64 JPEG photo update through ObriniaClient; replies come back in OnSocketCompleted,
 * which for a photo update also stores the image in the MediaStore and its path in shared
 * preferences. Password reset goes either through ObriniaClient (sendMail) or through a one-shot
 * AsyncTask posting straight to the API host, depending on SITE_ID.
 */
package com.obrinia.profil.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.yalantis.ucrop.UCrop;
import com.obrinia.core.Utils;
import com.obrinia.core.ObriniaHelpers;
import com.obrinia.core.callback.OnSocketCompleted;
import com.obrinia.core.domain.ConstantCore;
import com.obrinia.core.requests.ObriniaClient;
import com.obrinia.profil.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Screen for editing the user's profile, photo and password reset. Account data arrives as intent
 * extras. Changes go out through ObriniaClient, with this activity receiving the replies as
 * OnSocketCompleted.
 */
public class ModifProfilActivity extends AppCompatActivity implements OnSocketCompleted, EasyPermissions.PermissionCallbacks {

    /**
     * Request codes matched in onActivityResult; the gallery chooser is started with
     * PICK_IMAGE_GALLERY_REQUEST_CODE, while the camera is launched through mCameraLauncher, whose
     * own callback starts the crop.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int PICK_IMAGE_GALLERY_REQUEST_CODE = 1889;
    private EditText nom;
    private EditText prenom;
    private EditText pseudo;
    private EditText telephone;
    private EditText adresse1;
    private EditText adresse2;
    private EditText ville;
    private EditText codePostal;
    private EditText pays;
    private Button btnResetMdp;
    private Button btnSaveProfile;
    private FloatingActionButton btnEditPhoto;
    private CircleImageView imageProfil;
    private Toolbar toolbar;
    private TextView titleToolbar;
    /**
     * uid, email and partnerId come from intent extras and go out with the update requests; email
     * is also the address used for password resets.
     */
    private String uid;
    private Spinner activite1;
    private Spinner activite2;
    ArrayAdapter<CharSequence> adapter;

    private String email;
    String currentPhotoPath;
    /**
     * Content URI handed to the camera as EXTRA_OUTPUT; the camera callback crops from it, so
     * cameraIntent sets it before launching.
     */
    private Uri photoURI;
    private Uri imageUri;
    /**
     * Crop output URI set by beginCrop and shown in imageProfil when the crop returns RESULT_OK.
     */
    private Uri destinationCropUri;

    // variables
    private String firstName;
    /**
     * Names as received from the intent, compared by modifyInfo against the editable name fields.
     */
    private String lastName;
    private String partnerId;

    // modification
    private String paysO;
    /**
     * Values as received from the intent, kept apart from the editable fields so modifyInfo can
     * detect changes; they are assigned only in getInfosIntent.
     */
    private String villeO;
    private String codePostalO;
    private String adresse1O;
    private String adresse2O;
    private String phoneO;
    private String pseudoO;

    /**
     * The editor is used in OnSocketCompleted to store the MediaStore path of a newly uploaded
     * photo.
     */
    private SharedPreferences mSharedPref;
    private SharedPreferences.Editor editor;
    /**
     * Base64 JPEG of the last photo sent by updatePhoto; OnSocketCompleted decodes it again when
     * the UPDATE_PHOTO reply arrives.
     */
    private String photo;

    protected Uri filePath = null;
    /**
     * True only after a successful crop and reset to false when a new camera or gallery pick
     * begins; it decides both the unsaved-change check and whether saving sends the photo.
     */
    protected boolean imageEdit = false;

    LinearLayout modifCoordonnees;
    ImageView modifImgCoord;
    TextView modifTvCoord;

    LinearLayout adresse;
    TextView tvAdresse;
    ImageView imgAdresse;

    LinearLayout motdepasse;
    TextView tvMdp;
    ImageView imgMdp;

    LinearLayout blocPseudo;

    /**
     * Registered in onCreate, since AndroidX requires registerForActivityResult to be called
     * before the activity is started; cameraIntent launches it.
     */
    private ActivityResultLauncher<Intent> mCameraLauncher;

    /**
     * Applies the language stored under ConstantCore.LANGUAGE before any resource is loaded, so
     * strings on this screen follow the app's language setting. fontScale is pinned to 1.0 in the
     * override configuration so the system font size does not resize text. SplitCompat.install
     * gives this activity access to code and resources from split modules.
     */
    @Override
    protected void attachBaseContext(Context base) {
        Configuration config = new Configuration();
        SharedPreferences mpref = base.getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);
        String strLanguage = mpref.getString(ConstantCore.LANGUAGE, "");

        Locale locale = Locale.forLanguageTag(strLanguage);
        config.setLocale(locale);
        Context context = base.createConfigurationContext(config);

        config.fontScale = 1.0f;
        applyOverrideConfiguration(config);
        super.attachBaseContext(context);
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modif_profil);

        // getUI must run first, because getInfosIntent writes into the views it looks up.
        getUI();
        placeToolbar();
        getInfosIntent();


        // The three section headers share one layout, so each is given its icon, tint and title
        // here.
        modifImgCoord.setImageDrawable(getDrawable(R.drawable.profil));
        modifImgCoord.setColorFilter(getResources().getColor(R.color.iconTitleProfil));
        modifTvCoord.setText(getString(R.string.coordonnees));

        imgAdresse.setImageDrawable(getResources().getDrawable(R.drawable.home_white));
        imgAdresse.setColorFilter(getResources().getColor(R.color.iconTitleProfil));
        tvAdresse.setText(getResources().getString(R.string.adresse));

        imgMdp.setImageDrawable(getDrawable(R.drawable.mdp_white));
        imgMdp.setColorFilter(getResources().getColor(R.color.iconTitleProfil));
        tvMdp.setText(getString(R.string.mdp));

        mSharedPref = getApplicationContext().getSharedPreferences(ConstantCore.PREF, Context.MODE_PRIVATE);

        editor = mSharedPref.edit();

        // For SITE_ID "85" or "69" every press goes through sendMail. For any other site the
        // AsyncTask is started only while it has never run; presses while it runs or after it
        // finished do nothing.
        btnResetMdp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskResetMdp.getStatus() == AsyncTask.Status.RUNNING || taskResetMdp.getStatus() == AsyncTask.Status.FINISHED ) {
                    if (ConstantCore.SITE_ID.equals("85") || ConstantCore.SITE_ID.equals("69")) {
                        sendMail();
                    }
                } else {
                    if (ConstantCore.SITE_ID.equals("85") || ConstantCore.SITE_ID.equals("69")) {
                        sendMail();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                taskResetMdp.execute("Do task");
                            }
                        });
                    }
                }

            }
        });

        // allowStorage checks media permissions first and opens the camera/gallery choice only
        // once they are granted.
        btnEditPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allowStorage();
            }
        });

        // Requests go out and the screen closes only when the form is valid, and the
        // photo is sent only if a new image was picked.
        btnSaveProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateForm()) {
                    updateProfil();
                    if (imageEdit) {
                        updatePhoto();
                    }
                    // finish does not wait for the replies; ObriniaClient reports them to
                    // OnSocketCompleted.
                    finish();
                }
            }
        });
        // On RESULT_OK the camera has written to photoURI, so the crop starts from it; any other
        // code, including the user backing out, shows the failure toast.
        mCameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // Traitez le résultat de l'activité de la caméra ici
                            Log.d("RESULT", result.toString());
                            beginCrop(photoURI);
                        } else {
                            // Gérez l'échec de la capture de l'image
                            Toast.makeText(ModifProfilActivity.this, "La capture de l'image a échoué", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * The toolbar's up arrow follows the same rule as Back: confirmation is asked only when
     * modifyInfo reports a change.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (modifyInfo()) {
                confirmRetour(this);
            } else {
                finish();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (modifyInfo()) {
            confirmRetour(this);
        } else {
            finish();
        }
    }

    /**
     * Yes closes the screen and drops the edits; No has an empty listener because the dialog
     * dismisses itself when a button is pressed.
     */
    public void confirmRetour(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.dialog_box_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.setNegativeButton(R.string.dialog_box_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.setMessage(R.string.dialog_box_quitter_texte).setTitle(R.string.dialog_box_quitter_titre);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * True as soon as any editable field differs from the value received in the intent, or a new
     * photo was cropped. The comparison is exact with no trimming: ville received as "Lyon" and
     * edited to "Lyon " returns true. Each expected extra must be present, since equals is called
     * on the stored value.
     */
    protected boolean modifyInfo() {
        return !lastName.equals(nom.getText().toString()) || !firstName.equals(prenom.getText().toString())
                || !pseudoO.equals(pseudo.getText().toString())
                || !adresse1O.equals(adresse1.getText().toString()) || !adresse2O.equals(adresse2.getText().toString())
                || !villeO.equals(ville.getText().toString()) || !codePostalO.equals(codePostal.getText().toString())
                || !phoneO.equals(telephone.getText().toString()) || !paysO.equals(pays.getText().toString())
                || imageEdit;
    }

    /**
     * The header views are found inside their own containers because the same tvTitre and imgTitre
     * ids occur in each of the three.
     */
    private void getUI() {
        imageProfil = findViewById(R.id.imgTourismHr);
        nom = findViewById(R.id.nom);
        prenom = findViewById(R.id.prenom);
        pseudo = findViewById(R.id.pseudo);
        telephone = findViewById(R.id.telephone);
        adresse1 = findViewById(R.id.adresse1);
        adresse2 = findViewById(R.id.adresse2);
        ville = findViewById(R.id.ville);
        codePostal = findViewById(R.id.codePostal);
        pays = findViewById(R.id.pays);
        btnResetMdp = findViewById(R.id.btnResetMdp);
        btnSaveProfile = findViewById(R.id.btnSaveProfile);
        btnEditPhoto = findViewById(R.id.btnEdit);
        modifCoordonnees = findViewById(R.id.coordonneesTitle);
        modifTvCoord = modifCoordonnees.findViewById(R.id.tvTitre);
        modifImgCoord = modifCoordonnees.findViewById(R.id.imgTitre);
        adresse = findViewById(R.id.addressModifTitle);
        tvAdresse = adresse.findViewById(R.id.tvTitre);
        imgAdresse = adresse.findViewById(R.id.imgTitre);
        motdepasse = findViewById(R.id.pwdModifTitle);
        tvMdp = motdepasse.findViewById(R.id.tvTitre);
        imgMdp = motdepasse.findViewById(R.id.imgTitre);
        blocPseudo = findViewById(R.id.blocPseudo);
    }

    /**
     * setSupportActionBar must come before getSupportActionBar, which otherwise returns null; the
     * up arrow it enables is handled in onOptionsItemSelected.
     */
    private void placeToolbar() {
        toolbar = findViewById(R.id.toolbar);
        titleToolbar = findViewById(R.id.titleToolbar);
        titleToolbar.setText(getResources().getString(R.string.titleProfil));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Each field is filled from its extra, and the same extras are kept in firstName, lastName and
     * the fields ending in O as the baseline for modifyInfo. With SITE_ID "52" the pseudo block is
     * hidden, which also makes validateForm skip the pseudo check.
     */
    private void getInfosIntent() {
        uid = getIntent().getStringExtra("UID");
        email = getIntent().getStringExtra("EMAIL");
        partnerId = getIntent().getStringExtra("PARTNER_ID");
        firstName = getIntent().getStringExtra("FIRSTNAME");
        lastName = getIntent().getStringExtra("LASTNAME");
        nom.setText(getIntent().getStringExtra("LASTNAME"));
        prenom.setText(getIntent().getStringExtra("FIRSTNAME"));
        telephone.setText(getIntent().getStringExtra("TEL"));
        adresse1.setText(getIntent().getStringExtra("ADDR1"));
        adresse2.setText(getIntent().getStringExtra("ADDR2"));
        ville.setText(getIntent().getStringExtra("VILLE"));
        codePostal.setText(getIntent().getStringExtra("CP"));
        pays.setText(getIntent().getStringExtra("PAYS"));
        pseudo.setText(getIntent().getStringExtra("PSEUDO"));
        if (ConstantCore.SITE_ID.equals("52")) {
            blocPseudo.setVisibility(View.GONE);
        }

        // variables de base
        adresse1O = getIntent().getStringExtra("ADDR1");
        adresse2O = getIntent().getStringExtra("ADDR2");
        villeO = getIntent().getStringExtra("VILLE");
        codePostalO = getIntent().getStringExtra("CP");
        paysO = getIntent().getStringExtra("PAYS");
        phoneO = getIntent().getStringExtra("TEL");
        pseudoO = getIntent().getStringExtra("PSEUDO");

        // ProfilActivity.decodeString holds the encoded bytes of the current photo; an empty array
        // leaves the layout's default image in place.
        if (ProfilActivity.decodeString.length != 0) {
            // Conversion en Bitmap :
            Bitmap bitmap = BitmapFactory.decodeByteArray(ProfilActivity.decodeString, 0, ProfilActivity.decodeString.length);
            imageProfil.setImageBitmap(bitmap);
        }
    }

    /**
     * Receives every ObriniaClient reply from this screen: account update, photo update and reset
     * mail. A null reply, text that is not JSON, a missing boolean STATUS (getBoolean throws) or
     * STATUS false all end in the service_problem toast. On success changesMade is shown in every
     * case, so a reset-mail reply shows two toasts.
     */
    @Override
    public void OnSocketCompleted(String response) {
        JSONObject jsonObject = null;
        if (response != null) {
            try {
                jsonObject = new JSONObject(response);
                Log.d("ModifProfilActivity", "response : " + jsonObject);

                boolean success = jsonObject.getBoolean("STATUS");
                Log.d("ModifProfilActivity", "status : " + success);

                // A reply without "Function" leaves function empty and is taken below as the reset
                // mail's.
                String function = jsonObject.optString("Function");
                Log.d("ModifProfilActivity", "function : " + function);
                if (success) {
                    if (!jsonObject.has("Function")) {
                        Toast.makeText(ModifProfilActivity.this, getResources().getString(R.string.email_password_sent), Toast.LENGTH_SHORT).show();
                    } else {
                        // The Base64 string sent by updatePhoto is decoded back into a bitmap and
                        // added to the MediaStore, and the content path returned is saved under
                        // YST_PATH_IMAGE_PROFIL.
                        if (function.equals("UPDATE_PHOTO")) {
                            byte[] decodedBytes = Base64.decode(photo, Base64.NO_WRAP);
                            Bitmap bitmapNew = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                            String pathMedia = MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bitmapNew, null, null);
                            Log.d("PROFIL", "path mediastore = " + pathMedia);
                            editor.putString(ConstantCore.YST_PATH_IMAGE_PROFIL, pathMedia);
                            editor.apply();
                        }
                    }
                    Toast.makeText(ModifProfilActivity.this, getString(R.string.changesMade), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ModifProfilActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(ModifProfilActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ModifProfilActivity.this, getResources().getString(R.string.service_problem), Toast.LENGTH_SHORT).show();
        }
    }

    private void sendMail() {
        if (Utils.getConnectivityStatus(getApplicationContext())) {
            String requestEmail = email;
            requestEmail = requestEmail.toLowerCase();
            requestEmail = requestEmail.replaceAll(" ", "");
            String messageJson = "";
            try {

                if (ConstantCore.SITE_ID.equals("85") || ConstantCore.SITE_ID.equals("69")) {
                    messageJson = ObriniaHelpers.generateChangementPasswordMessageJB(requestEmail);
                }

                Log.d("generateMotDePasse ", messageJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new ObriniaClient(ModifProfilActivity.this, getApplicationContext()).execute(messageJson);

        } else {
            Utils.demandeInternet(this);
        }
    }

    /**
     * A gallery result with null data, as when the picker is dismissed, starts no crop. A crop
     * result with RESULT_OK shows destinationCropUri and sets imageEdit; any other result code is
     * passed to handleCrop.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CAMERA_REQUEST:
                try {
                    beginCrop(photoURI);
                    Log.d("PROFIL", "img edit = " + imageEdit);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case PICK_IMAGE_GALLERY_REQUEST_CODE:
                if (data != null) {
                    Uri pickedImage = data.getData();
                    beginCrop(pickedImage);
                    Log.d("PROFIL", "pick gallery crop");
                }
                break;
            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    imageProfil.setImageURI(destinationCropUri);
                    imageEdit = true;
                    Log.d("PROFIL", "request crop");
                } else {
                    handleCrop(resultCode, data);
                }
                break;
            case UCrop.RESULT_ERROR:
                handleCrop(resultCode, data);
                Log.d("PROFIL", "result error crop");
                break;
        }
    }

    /**
     * The crop always writes to the same cache file "cropped", replacing the previous one. The 1:1
     * ratio makes the result square. imageEdit becomes true only once the crop has succeeded.
     */
    private void beginCrop(Uri source) {
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        UCrop.of(source, destination)
                .withAspectRatio(1, 1)
                .start(this);
        Log.d("PROFIL", "dest uri = " + destination + " detcropuri = " + destinationCropUri);
        // start only launches the crop screen, so this assignment happens before the result
        // reaches onActivityResult, which reads it.
        destinationCropUri = destination;
        Log.d("PROFIL", "dest uri = " + destination + " detcropuri = " + destinationCropUri);
        Log.d("PROFIL", "begin crop");
    }

    /**
     * On RESULT_OK the output URI is read from the result intent; on UCrop.RESULT_ERROR the crop
     * error's message is shown. A cancelled crop matches neither branch and only logs.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            final Uri resultUri = UCrop.getOutput(result);
            filePath = resultUri;
            imageProfil.setImageURI(resultUri);
            imageEdit = true;
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(result);
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_SHORT).show();
        }
        Log.d("PROFIL", "handle crop");
    }

    /**
     * Items are matched by their text, so the camera, gallery and cancel strings must differ.
     * Without camera permission the request uses code 101, which onPermissionsGranted maps to
     * cameraIntent. The dialog title reuses the camera string.
     */
    private void selectImage() {

        final CharSequence[] items = {getString(R.string.camera), getString(R.string.gallery), getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(ModifProfilActivity.this);
        builder.setTitle(getString(R.string.camera));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getString(R.string.camera))) {
                    if (ContextCompat.checkSelfPermission(ModifProfilActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(ModifProfilActivity.this, Manifest.permission.CAMERA)) {
                            // no rationale is shown; the camera permission is requested in both cases
                        }
                        ActivityCompat.requestPermissions(ModifProfilActivity.this, new String[]{Manifest.permission.CAMERA}, 101);

                    } else {

                        // Reset before a new pick, so it becomes true again only through a
                        // successful crop.
                        imageEdit = false;
                        cameraIntent();
                    }

                } else if (items[item].equals(getString(R.string.gallery))) {
                    imageEdit = false;
                    openImagesDocument();

                } else if (items[item].equals(getString(R.string.cancel))) {

                    dialog.dismiss();

                }
            }
        });

        builder.show();
    }

    private void openImagesDocument() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String[] mimeTypes =
                    {"image/jpeg", "image/png"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_GALLERY_REQUEST_CODE);
    }

    /**
     * The capture always goes to captured_image.jpg in the app's external Pictures folder,
     * replacing the previous one. The authority, package name plus ".fileprovider", must match a
     * FileProvider declared in the manifest, or getUriForFile throws IllegalArgumentException.
     */
    private void cameraIntent() {
        // Créer un fichier pour stocker l'image capturée
        File imageFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "captured_image.jpg");

        // Obtenir l'URI du fichier créé
        photoURI = FileProvider.getUriForFile(
                getApplicationContext(),
                getApplicationContext().getPackageName() + ".fileprovider",
                imageFile
        );

        // Créer l'intent pour la capture d'image
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ajouter l'URI comme extra pour stocker l'image
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

        // Lancer l'activité de la caméra
        mCameraLauncher.launch(intent);
    }

    /**
     * Only builds a path in the public Pictures folder, named "profil_" plus a yyyyMMdd_HHmmss
     * timestamp with no extension, and records it in currentPhotoPath. No file is created here, so
     * the logged length is 0.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "profil_" + timeStamp;
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = new File(storageDir, imageFileName);

        Log.d("PROFIL", "taille img = " + image.length());
        currentPhotoPath = image.getAbsolutePath();
        Log.d("PROFIL", "chemin = " + currentPhotoPath);
        return image;
    }

    /**
     * All three checks run even after one fails, so every empty required field gets its error at
     * once, and fields that pass have earlier errors cleared. Pseudo is required only while its
     * block is visible. TextUtils.isEmpty checks only length, so "  " counts as filled.
     */
    private boolean validateForm() {
        boolean valid = true;

        String nomInput = nom.getText().toString();
        if (TextUtils.isEmpty(nomInput)) {
            nom.setError("Required.");
            valid = false;
        } else {
            nom.setError(null);
        }

        String prenomInput = prenom.getText().toString();
        if (TextUtils.isEmpty(prenomInput)) {
            prenom.setError("Required.");
            valid = false;
        } else {
            prenom.setError(null);
        }

        String pseudoInput = pseudo.getText().toString();
        if (TextUtils.isEmpty(pseudoInput) && blocPseudo.getVisibility() == View.VISIBLE) {
            pseudo.setError("Required.");
            valid = false;
        } else {
            pseudo.setError(null);
        }
        return valid;
    }

    /**
     * Sends the current value of every field plus email, partnerId, uid and APP_ID as one account
     * update; the reply arrives in OnSocketCompleted.
     */
    private void updateProfil() {
        String message = null;
        try {
            message = ObriniaHelpers.generateMessageUpdateAccount(prenom.getText().toString(), nom.getText().toString(),
                    pseudo.getText().toString(), adresse1.getText().toString(), adresse2.getText().toString(),
                    codePostal.getText().toString(), ville.getText().toString(), pays.getText().toString(),
                    email, telephone.getText().toString(), partnerId, uid, ConstantCore.APP_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("ModifProfilActivity", "message : " + message);

        new ObriniaClient(ModifProfilActivity.this, getApplicationContext()).execute(message);
    }

    /**
     * Takes the bitmap now shown in imageProfil, the crop result, encodes it as JPEG at quality
     * 100 and then as Base64 without line breaks, and keeps the string in photo for
     * OnSocketCompleted. The cast requires the view's drawable to be a BitmapDrawable.
     */
    private void updatePhoto() {
        String message = null;
        try {
            Bitmap bitmap = ((BitmapDrawable) imageProfil.getDrawable()).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            photo = Base64.encodeToString(byteArray, Base64.NO_WRAP);
            message = ObriniaHelpers.generateMessageUpdatePhoto(photo, ConstantCore.SITE_ID, partnerId, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("ModifProfilActivity", "message : " + message);

        new ObriniaClient(ModifProfilActivity.this, getApplicationContext()).execute(message);
    }

    /**
     * A single AsyncTask instance for the activity's lifetime; AsyncTask allows execute only once
     * per instance, which is why the reset button starts it only while it is PENDING.
     * doInBackground posts Function REQUEST_RESETPASSWORD, APP_ID and EMAIL as JSON to API_HOST
     * with a blocking OkHttp call, which is allowed because it runs off the main thread.
     */
    final AsyncTask<String, Void, String> taskResetMdp = new AsyncTask<String, Void, String>() {

        @Override
        protected String doInBackground(String... params) {
            String url = ConstantCore.API_HOST;
            JSONObject json = new JSONObject();
            try {
                json.put("Function", "REQUEST_RESETPASSWORD");
                json.put("APP_ID", ConstantCore.APP_ID);
                json.put("EMAIL", email);
                RequestBody body = RequestBody.create(JSON, String.valueOf(json));
                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();
                // The body goes into retour; on an IOException retour keeps its earlier value,
                // null on the first run, and only the message is logged.
                try {
                    response = httpClient.newCall(request).execute();
                    retour = response.body().string();
                } catch (IOException e) {
                    Log.d("connexionObrinia", e.getMessage());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return retour;
        }

        // The reset_password toast is shown whatever doInBackground returned, null included.
        @Override
        protected void onPostExecute(String s) {
            Toast.makeText(ModifProfilActivity.this, getResources().getString(R.string.reset_password), Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * Declared after taskResetMdp but read only inside doInBackground, which runs after
     * construction, so they are set by then. JSON is the content type of the reset request;
     * response and retour hold its last result.
     */
    private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private Response response = null;
    private String retour = null;
    private final OkHttpClient httpClient = new OkHttpClient();

    /**
     * From Android 13 (TIRAMISU) only READ_MEDIA_IMAGES is requested; earlier versions ask for
     * external storage read and write. Request code 123 is the one onPermissionsGranted maps to
     * selectImage.
     */
    private void allowStorage() {

        String[] perms;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
        }

        if (EasyPermissions.hasPermissions(this, perms)) {
            // Already have permission, do the thing
            selectImage();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.read_media_message),
                    123, perms);
        }
    }

    /**
     * Forwards results to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied; this covers both the storage request (123) and the camera request (101)
     * made through ActivityCompat.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, ModifProfilActivity.this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == 123) {
            selectImage();
        } else if (requestCode == 101){
            cameraIntent();
        }
    }

    /**
     * Any denial, storage or camera, shows the same popup pointing to the app settings.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        showPopup(this, getString(R.string.denided_media_message), "OK");
    }

    /**
     * Static, so the context is passed in. The dialog cannot be cancelled by Back or an outside
     * tap, leaving the settings button or the yes button. The settings intent opens this app's
     * details page through a package: URI, and FLAG_ACTIVITY_NEW_TASK lets it start even when the
     * context is not an activity.
     */
    public static void showPopup(final Context context, String message, String yes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton(context.getResources().getString(R.string.parametresApp),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent myIntent = new Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", context.getPackageName(), null)
                                );
                                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(myIntent);
                            }
                        }
                )
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

}
