/*
 * Screen for drawing or reviewing a signature, or initials when the "KEY_IS_INITIAL_EDIT" argument
 * is true. onCreate reads the arguments and creates the presenter, and onCreateView wires the pad,
 * the pen panel and the buttons. onViewCreated attaches the presenter, which calls back
 * onSignatureLoaded to choose between the stored image and the drawing pad in a ViewFlipper.
 * Touches are routed by hand into SignatureView. Done runs submitSignature, which decides which
 * path to return under "KEY_SIGN_FILE_PATH" and which store to update before finishing the
 * activity; Cancel finishes without setting a result.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.model.BinderSdk;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature.SignatureView;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.io.File;

public class SignatureFragment extends PresenterFragment<SignaturePresenter> implements View.OnClickListener,
		View.OnTouchListener, ActionBarProvider , ColorPenPanel.PanelListener, SignatureDisplay {
	private static final String TAG = "e";

	private int penColor = ColorPenPanel.PRESET_COLORS[0];
	/**
	 * Starting width, pushed to the panel in onCreateView and to the pad in showSignaturePad;
	 * onPenSizeSelected replaces it.
	 */
	private int penWidth = 12;
	private View rootView;
	private SignatureView signatureView;
	private ColorPenPanel colorPenPanel;
	private TextView signHereText;
	/**
	 * True when editing initials rather than a signature; it chooses which AnnotationManager path,
	 * presenter call and title are used.
	 */
	private boolean initialEdit = false;
	private boolean isAnonymous;
	private ViewFlipper signatureFlipper;
	private ImageView signatureImage;
    /**
     * Set only for a non-anonymous user whose loaded path was non-empty; submitSignature falls
     * back to it when the manager holds no signature path.
     */
    private String savedSignaturePath;
	private boolean cleared = false;// true if signature is cleared by user

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			if (getArguments().getBoolean("KEY_IS_INITIAL_EDIT", false)) {
				initialEdit = true;
			}
			// This code only ever writes true to the shared AnnotationManager; without the
			// argument, the manager keeps whatever flag it had, and attachData and the initials
			// submit branch read that flag.
			if(getArguments().getBoolean("isAnonymous", false)) {
				isAnonymous = true;
				AnnotationManager.getInstance().setAnonymous(true);
			}
		}

		presenter = new SignaturePresenterImpl();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_signature, viewGroup, false);
		rootView.findViewById(R.id.btn_reset).setOnClickListener(this);

		signatureFlipper = (ViewFlipper)rootView.findViewById(R.id.signature_flipper);
		signatureImage = (ImageView)rootView.findViewById(R.id.iv_signature);
		signHereText = (TextView)rootView.findViewById(R.id.tv_sign_here);

		signatureView = (SignatureView)rootView.findViewById(R.id.mxv_draw);
		signatureView.setOnTouchListener(this);
		colorPenPanel = (ColorPenPanel)rootView.findViewById(R.id.mx_colorpanel);
		colorPenPanel.setOnPanelListener(this);
		// A width of 12 puts the bar at progress 11 and the label at 12, without notifying this
		// fragment.
		colorPenPanel.setStrokeWidth(penWidth);

		if (!signatureView.getAllPoints().isEmpty()) {
			signHereText.setVisibility(View.GONE);
		}

		rootView.findViewById(R.id.btn_reset).setOnClickListener(this);
		rootView.findViewById(R.id.btn_clear).setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// attachData calls onSignatureLoaded on the view at once, and that uses the flipper and
		// pad found in onCreateView.
		presenter.attachView(this);
		presenter.attachData(initialEdit);
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean ret = false;
		// The pad's handler result is returned as consumed or not; other actions, such as cancel,
		// return false.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				signHereText.setVisibility(View.GONE);
				ret = signatureView.handleTouchDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				ret = signatureView.handleTouchMove(event);
				break;
			case MotionEvent.ACTION_UP:
				ret = signatureView.handleTouchUp(event);
				break;
			default:
				break;

		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.btn_left_text) {
			closeActivity();
		} else if (id == R.id.btn_right_text) {
			submitSignature();
		} else if (id == R.id.btn_reset) {
			// Reset wipes the pad and shows the prompt again but leaves cleared false, so Done
			// with nothing drawn still returns the existing path.
			if (signatureView != null) {
				signatureView.clear();
			}
			signHereText.setVisibility(View.VISIBLE);
		} else if (id == R.id.btn_clear) {
			// Clear marks the signature for removal and switches the flipper to the pad, setting
			// the pad up again.
			cleared = true;
			signatureView.clear();
			showSignaturePad();
		}
	}

	protected void closeActivity() {
		Activity activity = getActivity();
		activity.finish();
	}

	protected void submitSignature() {
		// With a new drawing, the exported file is stored or uploaded and returned. If the path is
		// empty or is not a file, the activity still closes, with no result set.
		if (signatureView.hasDrawing()) {
			final String signFilePath = signatureView.getSignatureImageFile();
			if (!TextUtils.isEmpty(signFilePath)) {
				File f = new File(signFilePath);
				if (f.isFile() && f.exists()) {
					if (initialEdit) {
						// The initials branch reads the manager's anonymous flag, while the
						// signature branch reads the fragment's own. The presenter update calls
						// are not awaited: the result is set and the activity closed right after.
						if (AnnotationManager.getInstance().isAnonymous()) {
							AnnotationManager.getInstance().setInitialsPath(signFilePath);
						} else {
							presenter.updateUserInitials(signFilePath);
						}
					} else {
						if (isAnonymous) {
							AnnotationManager.getInstance().setSignaturePath(signFilePath);
						} else {
							// Kept here too, where the meet reads the signature it places, and
							// saved to the user's profile.
							AnnotationManager.getInstance().setSignaturePath(signFilePath);
							presenter.updateUserSignature(signFilePath);
						}
					}
					Intent intent = new Intent();
					intent.putExtra("KEY_SIGN_FILE_PATH", signFilePath);
					getActivity().setResult(Activity.RESULT_OK, intent);
				}
			}

			closeActivity();
		} else {

			// Nothing new was drawn: return the current path, unless the user
			// removed the signature with the clear button.
			Intent intent = new Intent();

			// Example: a signed-in user loads a signature and presses Done without drawing; the
			// manager path is empty, so savedSignaturePath is returned. Initials have no such
			// fallback, and a null path is still returned with RESULT_OK.
			if (!cleared) {
				String curSignPath;
				if (initialEdit) {
					curSignPath = AnnotationManager.getInstance().getInitialsPath();
				} else {
					curSignPath = AnnotationManager.getInstance().getSignaturePath();
					if(TextUtils.isEmpty(curSignPath)) {
						curSignPath = savedSignaturePath;
					}
				}
				intent.putExtra("KEY_SIGN_FILE_PATH", curSignPath);
				getActivity().setResult(Activity.RESULT_OK, intent);
				closeActivity();
			} else {
				// clear signature manually, so update signature to be empty

				if (!isAnonymous) { // not anonymous: delete through the presenter

					// The path is cleared, the result set and the screen closed only after the
					// delete succeeds. On error this callback does nothing and the screen stays
					// open, while the presenter shows the message.
					AsyncCallbacks.Callback<Void> callback = new AsyncCallbacks.Callback<Void>() {
						@Override
						public void onCompleted(Void response) {
							if (initialEdit) {
								AnnotationManager.getInstance().setInitialsPath(null);
							} else {

								AnnotationManager.getInstance().setSignaturePath(null);
							}
							intent.putExtra("KEY_SIGN_FILE_PATH", "");
							getActivity().setResult(Activity.RESULT_OK, intent);
							closeActivity();
						}

						@Override
						public void onError(int errorCode, String errorMessage) {
						}
					};

					if (initialEdit) {
						presenter.deleteInitials(callback);
					} else {
						presenter.deleteSignature(callback);
					}
				} else {
					// Anonymous sessions clear the path locally and return an empty path at once.
					if (initialEdit) {
						AnnotationManager.getInstance().setInitialsPath(null);
					} else {
						AnnotationManager.getInstance().setSignaturePath(null);
					}
					intent.putExtra("KEY_SIGN_FILE_PATH", "");
					getActivity().setResult(Activity.RESULT_OK, intent);
					closeActivity();
				}
			}

		}
	}

	@Override
	public void onColorSelected(int color) {
		SignatureView drawView = signatureView;
	}

	@Override
	public void onPenSizeSelected(int size) {
		penWidth = size;
		if (signatureView != null) {
			signatureView.setStrokeWidth(size);
		}
	}

	@Override
	public ActionBarConfig getActionBarConfig(boolean isTablet) {
		// isTablet is ignored; the title and buttons come from the protected configureActionBar.
		return new ActionBarConfig() {
			@Override
			public void configure(ActionBarView actionBar) {
				SignatureFragment.this.configureActionBar(actionBar);
			}
		};
	}

	protected void configureActionBar(ActionBarView actionBar) {
		if (initialEdit) {
			actionBar.setTitle(R.string.Initials);
		} else {
			actionBar.setTitle(R.string.Signature);
		}
		actionBar.showLeftTextButton(R.string.Cancel);
		actionBar.showRightTextButton(R.string.Done);
	}

	private void showSignatureImage(String signatureFilePath) {
		signatureFlipper.setDisplayedChild(0);
		signatureImage.setImageURI(Uri.parse(signatureFilePath));
	}

	private void showSignaturePad() {
		// Child 1 is the drawing pad. The stroke color is always set to black here, and setup
		// receives the data folder, the user id and the mode.
		signatureFlipper.setDisplayedChild(1);
		signatureView.setStrokeWidth(penWidth);
		signatureView.setStrokeColor(Color.BLACK);
		signatureView.setup(SdkDelegate.getDataFolder(), BinderSdk.getSdk().getUserId(), initialEdit);
	}

	/**
	 * In anonymous sessions the choice depends on AnnotationManager's path for the current mode
	 * (signature or initials). Otherwise it
	 * depends on the given path, which is kept as savedSignaturePath for when Done is pressed
	 * without drawing.
	 */
	@Override
	public void onSignatureLoaded(String signatureFilePath) {
		if(isAnonymous) {
			String storedPath = initialEdit ? AnnotationManager.getInstance().getInitialsPath()
					: AnnotationManager.getInstance().getSignaturePath();
			if(TextUtils.isEmpty(storedPath)) {
				showSignaturePad();
			} else {
				// In signature mode the presenter's path is shown, which equals the manager's path
				// whenever that path is non-empty.
				showSignatureImage(initialEdit ? storedPath : signatureFilePath);
			}
		} else {
			if(TextUtils.isEmpty(signatureFilePath)) {
				showSignaturePad();
			} else {
				savedSignaturePath = signatureFilePath;
				showSignatureImage(signatureFilePath);
			}
		}
	}

}
