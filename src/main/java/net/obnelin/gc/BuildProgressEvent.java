package net.obnelin.gc;

/**
 * A class representing a Build progress event.
 * <p>BuildProgressEvents are fired by subsystems of
 * the GC and listened by classes implementing the
 * interface <code>BuildProgressListener</code>.
 * @see BuildProgressListener
 */
public class BuildProgressEvent
{
  /**
   * Represents the begin of a build, single or multiple.
   */
  public static int EVENT_BEGIN = 0;

  /**
   * Represents the progression of a build, single or multiple.
   */
  public static int EVENT_PROGRESS = 1;

  /**
   * Represents the ending of a build, single or multiple with no error and
   * no build exception.
   */
  public static int EVENT_END = 2;

  /**
   * Represents an error in a build, single or multiple.
   */
  public static int EVENT_ERROR = 5;

  /**
   * Represents a warning in a build, single or multiple.
   */
  public static int EVENT_WARNING = 6;

  /**
   * Represents an ending of a build, single or multiple with an error or
   * a build exception.
   */
  public static int EVENT_END_ON_ERROR = 7;

  /**
   * A custom event type available in order to inform listeners
   * that the time to process has been reduced.
   */
  public static int EVENT_REDUCE_TIME = 8;

  /**
   * Set by the constructor. Afterwards only the protected setters, reachable from this package and
   * from subclasses, change them.
   */
  private int eventType;
  private String infoHeading;
  private String infoText;
  private int progressPercentage;
  private int subProgressPercentage;

  /**
   * Creates a new BuildProgressEvent with all needed parameters
   * entirely filled.
   * @param eventType the type of event
   * @param infoHeading the information heading text
   * @param infoText the information text
   * @param progressPerc the overall progress percentage
   * @param subProgPerc the sub progress percentage
   */
  public BuildProgressEvent(int eventType,
			   String infoHeading,
			   String infoText,
			   int progressPerc,
			   int subProgPerc)
  {
    // Values are stored as given with no range check. fireProgressEvent passes -1 as the overall
    // percentage.
    this.eventType = eventType;
    this.infoHeading = infoHeading;
    this.infoText = infoText;
    this.progressPercentage = progressPerc;
    this.subProgressPercentage = subProgPerc;
  }

  /**
   * Gets the EventType.
   * @return the EventType
   */
  public int getEventType(){return eventType;}

  /**
   * Gets the InfoHeading.
   * @return the InfoHeading
   */
  public String getInfoHeading(){return infoHeading;}

  /**
   * Gets the InfoText.
   * @return the InfoText
   */
  public String getInfoText(){return infoText;}

  /**
   * Gets the ProgressPercentage.
   * @return the ProgressPercentage
   */
  public int getProgressPercentage(){return progressPercentage;}

  /**
   * Gets the SubProgressPercentage.
   * @return the SubProgressPercentage
   */
  public int getSubProgressPercentage(){return subProgressPercentage;}

  /**
   * Sets the EventType.
   * <b>This setter is for internal Use Only !</b>
   * @param type the new EventType
   */
  protected void setEventType(int type){eventType = type;}

  /**
   * Sets the InfoHeading.
   * <b>This setter is for internal Use Only !</b>
   * @param heading the new InfoHeading
   */
  protected void setInfoHeading(String heading){infoHeading = heading;}

  /**
   * Sets the InfoText.
   * <b>This setter is for internal Use Only !</b>
   * @param text the new InfoText
   */
  protected void setInfoText(String text){infoText = text;}

  /**
   * Sets the ProgressPercentage.
   * <b>This setter is for internal Use Only !</b>
   * @param percentage the new ProgressPercentage
   */
  protected void setProgressPercentage(int percentage){progressPercentage = percentage;}

  /**
   * Sets the SubProgressPercentage.
   * <b>This setter is for internal Use Only !</b>
   * @param percentage the new SubProgressPercentage
   */
  protected void setSubProgressPercentage(int percentage){subProgressPercentage = percentage;}

}
