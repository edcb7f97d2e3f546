/*
 * Binding starts in onCreate and ends in onDestroy, so getSinchServiceInterface returns null until
 * onServiceConnected has run. Code that needs the service belongs in the no-argument
 * onServiceConnected hook, not in onCreate. A binder is accepted only if it implements
 * SinchService.SinchServiceInterface; any other binder leaves the field null and the hook is not
 * called. At most one progress dialog is held, and it is dismissed before unbinding so it does not
 * outlive the window.
 */
package com.ixlalor.tlkr_in.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ixlalor.tlkr_in.R;
import com.ixlalor.tlkr_in.models.ExtensionsKt;
import com.ixlalor.tlkr_in.services.SinchService;

/**
 * Binds SinchService for as long as the activity lives and hands subclasses its interface once
 * bound; shows progress, error and success messages and swaps fragments in R.id.container.
 */
public abstract class BaseActivity extends AppCompatActivity implements ServiceConnection {

    /**
     * Set on connect and cleared on disconnect; it is null before the first connection and after
     * the service's process is lost.
     */
    private SinchService.SinchServiceInterface mSinchServiceInterface;
    private AlertDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(this, SinchService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        // Pairs with the bindService in onCreate; unbinding a connection that is no longer bound
        // throws IllegalArgumentException.
        unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        if (iBinder instanceof SinchService.SinchServiceInterface) {
            mSinchServiceInterface = (SinchService.SinchServiceInterface) iBinder;
            onServiceConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        mSinchServiceInterface = null;
    }

    /**
     * Runs after the binder has been stored, so getSinchServiceInterface is non-null inside it;
     * empty by default.
     */
    protected void onServiceConnected() {
    }

    public SinchService.SinchServiceInterface getSinchServiceInterface() {
        return mSinchServiceInterface;
    }

    public void showProgressDialog() {
        // Dismissing the current dialog first keeps a second call from leaving a dialog on screen
        // that hideProgressDialog can no longer reach.
        hideProgressDialog();
        mProgressDialog = ExtensionsKt.showProgressDialogBox(this);
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void showErrorMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showSuccessMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void replaceFragment(Fragment fragment) {
        // Each replacement goes on the back stack, so Back or BaseFragment.popFragment returns to
        // the previous screen; the subclass layout must contain R.id.container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
