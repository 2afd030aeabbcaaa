/*
 * Gives typed access to the activity_main layout's scanner view, five text views and button.
 * Either inflate method builds the view tree and hands it to bind, which looks up each child by
 * id. bind returns a binding holding all of them, or throws naming the first id it could not find.
 * All fields are final and set once by the private constructor, so a binding only comes from bind.
 */
package com.valdanix.qrcontrol.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.budiyev.android.codescanner.CodeScannerView;
import com.valdanix.qrcontrol.R;

public final class ActivityMainBinding implements ViewBinding {
   @NonNull
   private final ConstraintLayout rootView;

   @NonNull
   public final CodeScannerView codeScanner;

   @NonNull
   public final TextView firstData;

   @NonNull
   public final TextView fiveData;

   @NonNull
   public final TextView fourData;

   @NonNull
   public final Button newScanButton;

   @NonNull
   public final TextView secondData;

   @NonNull
   public final TextView thirdData;

   private ActivityMainBinding(@NonNull ConstraintLayout rootView,
                               @NonNull CodeScannerView codeScanner, @NonNull TextView firstData,
                               @NonNull TextView fiveData, @NonNull TextView fourData,
                               @NonNull Button newScanButton, @NonNull TextView secondData,
                               @NonNull TextView thirdData) {
      this.rootView = rootView;
      this.codeScanner = codeScanner;
      this.firstData = firstData;
      this.fiveData = fiveData;
      this.fourData = fourData;
      this.newScanButton = newScanButton;
      this.secondData = secondData;
      this.thirdData = thirdData;
   }

   @Override
   @NonNull
   public ConstraintLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
      // A null parent with no attaching means the root gets no layout params from a container.
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
      // Passing false keeps the return value the layout's own root rather than the parent, so bind
      // receives the right view; attaching is then done by hand.
      View root = inflater.inflate(R.layout.activity_main, parent, false);
      if (attachToParent) {
         // attachToParent true requires a non-null parent, or this call fails.
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static ActivityMainBinding bind(@NonNull View rootView) {
      // Looks up each required view in turn; the first missing one leaves the block
      // with its id so it can be reported below.
      int id;
      missingId: {
         id = R.id.codeScanner;
         // Lookups run in a fixed order, so when several views are missing, the one reported is
         // the earliest in this sequence.
         CodeScannerView codeScanner = ViewBindings.findChildViewById(rootView, id);
         if (codeScanner == null) {
            break missingId;
         }

         id = R.id.firstData;
         TextView firstData = ViewBindings.findChildViewById(rootView, id);
         if (firstData == null) {
            break missingId;
         }

         id = R.id.fiveData;
         TextView fiveData = ViewBindings.findChildViewById(rootView, id);
         if (fiveData == null) {
            break missingId;
         }

         id = R.id.fourData;
         TextView fourData = ViewBindings.findChildViewById(rootView, id);
         if (fourData == null) {
            break missingId;
         }

         id = R.id.newScanButton;
         Button newScanButton = ViewBindings.findChildViewById(rootView, id);
         if (newScanButton == null) {
            break missingId;
         }

         id = R.id.secondData;
         TextView secondData = ViewBindings.findChildViewById(rootView, id);
         if (secondData == null) {
            break missingId;
         }

         id = R.id.thirdData;
         TextView thirdData = ViewBindings.findChildViewById(rootView, id);
         if (thirdData == null) {
            break missingId;
         }

         // Reached only when all seven lookups succeeded; the cast assumes the given root is a
         // ConstraintLayout.
         return new ActivityMainBinding((ConstraintLayout) rootView, codeScanner, firstData,
             fiveData, fourData, newScanButton, secondData, thirdData);
      }
      // Only reached through a break, so id holds the lookup that failed; getResourceName turns
      // that int into a readable resource name for the message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
