package sharedata.mobiletransfer.copyfile.model;

/**
 * Bus event posted by RecordActivity when the user comes back to it, so its tabs reload.
 */
public class RecordRestarted {
}
