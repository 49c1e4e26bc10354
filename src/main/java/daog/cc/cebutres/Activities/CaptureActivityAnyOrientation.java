package daog.cc.cebutres.Activities;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Extends the capture Activity without changes; all behaviour comes from the parent class.
 */
public class CaptureActivityAnyOrientation extends CaptureActivity {
}
