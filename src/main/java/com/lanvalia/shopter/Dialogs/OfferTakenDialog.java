/*
 * Shows the code a user obtained for an offer, along with the commerce logo, in a title-less
 * dialog. showDialog stores the code, its type and the logo URL in plain fields before calling
 * show(), and onCreateView reads them when the view is built. The type selects the rendering:
 * plain text, a barcode image downloaded from a URL built from a string resource, or a QR code
 * drawn on the device by encodeAsBitmap with ZXing. In the downloaded-barcode case, a "can't see"
 * link hides the other views and loads a larger copy of the barcode, rotated 90 degrees.
 */
package com.lanvalia.shopter.Dialogs;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.squareup.picasso.Picasso;
import com.lanvalia.shopter.R;

public class OfferTakenDialog extends DialogFragment
{
    private String logoCommerceURL;
    private ImageView imgBarcode;
    private ImageView imgCantSeeBarcode;
    private TextView imgBarcodeText;
    /**
     * Selects the rendering in onCreateView: 2 is a downloaded barcode, 3 is a local QR code, and
     * 1 or any other value shows the code only as text.
     */
    private int mTypeCode;
    private String mCode;

    private TextView txtCantSeeBarcode;
    private TextView txtQuestion;

    private Button close;

    private TextView title;
    private TextView offerCode;

    private Typeface tf;
    private Typeface tf2;
    private ImageView logoCommerce;


    public OfferTakenDialog()
    {
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    /**
     * The fields must be set before show(), because onCreateView runs afterwards and reads mCode,
     * mTypeCode and logoCommerceURL.
     */
    public void showDialog(FragmentManager fr, String code, int codeType, String logoCommerce)
    {
        this.mCode = code;
        this.mTypeCode = codeType;
        this.logoCommerceURL = logoCommerce;
        this.show(fr, "");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_offer_taken, container);

        imgBarcodeText = (TextView) rootView.findViewById(R.id.offer_codebar_text);
        imgBarcodeText.setText(mCode);

        offerCode = (TextView) rootView.findViewById(R.id.offer_code);
        logoCommerce = (ImageView) rootView.findViewById(R.id.logo_commerce);


        offerCode.setText(mCode);

        imgBarcode = (ImageView) rootView.findViewById(R.id.img_barcode);
        txtCantSeeBarcode = (TextView) rootView.findViewById(R.id.cantSeeBarCode);
        txtQuestion = (TextView) rootView.findViewById(R.id.question);

        imgCantSeeBarcode = (ImageView) rootView.findViewById(R.id.bigBarcode);

        // The "can't see" prompt and the large barcode start hidden; only case 2 of the switch
        // below makes them visible.
        txtCantSeeBarcode.setVisibility(View.INVISIBLE);
        txtQuestion.setVisibility(View.INVISIBLE);
        imgCantSeeBarcode.setVisibility(View.INVISIBLE);

        close = (Button) rootView.findViewById(R.id.close);


        // The handler uses title, which is assigned further down in onCreateView; a click can only
        // come after onCreateView returns, so title is set by then.
        txtCantSeeBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logoCommerce.setVisibility(View.INVISIBLE);
                title.setVisibility(View.INVISIBLE);

                imgBarcode.setVisibility(View.INVISIBLE);
                imgBarcodeText.setVisibility(View.INVISIBLE);
                txtCantSeeBarcode.setVisibility(View.INVISIBLE);
                txtQuestion.setVisibility(View.INVISIBLE);

                // Uri.encode percent-escapes the code so it stays one query value; for example, "A
                // B&C" becomes "A%20B%26C" and cannot split the query string.
                Picasso.with(getContext()).load(getString(R.string.barcode_url) +
                        Uri.encode(mCode) + "&height=120&headless=false&drawText=true")
                        .rotate(90)
                        .into(imgCantSeeBarcode);
            }
        });
            }
        });

        switch (mTypeCode)
        {
            // Only the image is hidden here, so offerCode keeps showing the code as text.
            case 1:imgBarcode.setVisibility(View.GONE);

                break;
            // The plain text code is hidden and the barcode, its caption and the "can't see"
            // prompt are shown; imgCantSeeBarcode is visible but stays empty until the prompt is
            // clicked.
            case 2: Picasso.with(getContext()).load(getString(R.string.barcode_url) +
                    Uri.encode(mCode) + "&height=120&headless=false&drawText=true").into(imgBarcode);
                imgBarcode.setVisibility(View.VISIBLE);
                offerCode.setVisibility(View.GONE);
                imgBarcodeText.setVisibility(View.VISIBLE);
                txtCantSeeBarcode.setVisibility(View.VISIBLE);
                txtQuestion.setVisibility(View.VISIBLE);
                imgCantSeeBarcode.setVisibility(View.VISIBLE);
                break;
            // A 120 by 120 QR code is drawn locally. If encoding throws, the trace is printed and
            // no image is set, but offerCode is still hidden, so no code is visible. If
            // encodeAsBitmap returns null, setImageBitmap clears the image.
            case 3: try
            {
                Bitmap bitmap = encodeAsBitmap(mCode, BarcodeFormat.QR_CODE, 120, 120, 120);
                imgBarcode.setImageBitmap(bitmap);

                imgBarcode.setVisibility(View.VISIBLE);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();

            }
                offerCode.setVisibility(View.GONE);
                break;
            default:imgBarcode.setVisibility(View.GONE);
        }

        // Picasso loads the logo in the background and fills the ImageView when the download
        // finishes.
        Picasso.with(getContext()).load(logoCommerceURL).into(logoCommerce);

        title = (TextView) rootView.findViewById(R.id.title);

        // The asset paths of both fonts come from string resources, and a new Typeface is created
        // each time the view is built.
        tf = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.helvetica_regular));
        tf2 = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getResources().getString(R.string.helvetica_bold));


        title.setTypeface(tf);
        offerCode.setTypeface(tf2);

        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getDialog().dismiss();
            }
        });

        return rootView;
    }

    /**
     * Encodes contents into a BitMatrix, then copies it row by row into an ARGB pixel array, black
     * for set modules and white otherwise. Content the format rejects, signalled by
     * IllegalArgumentException, returns null. A WriterException is passed to the caller, and case
     * 3 above catches it.
     */
    private Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height, int angleRotation) throws WriterException
    {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(contents, format, img_width, img_height, null);

        } catch (IllegalArgumentException e) {

            return null;
        }

        // The buffer and the bitmap use the matrix's own dimensions rather than the requested
        // ones, so the pixel indexes below stay inside the array.
        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();
        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            // Pixels are stored row-major: in a 120-wide matrix, module (5, 2) lands at index 2 *
            // 120 + 5 = 245.
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                pixels[offset + x] = bitMatrix.get(x, y) ?
                        ContextCompat.getColor(getContext(), R.color.black) : ContextCompat.getColor(getContext(), R.color.white);
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);
        // The stride equals the width because each row in pixels is exactly bitMatrixWidth entries
        // long.
        bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

}
