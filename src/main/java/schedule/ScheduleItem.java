package schedule;

/**
 * Passed to a ScheduleReminder when its task fires.
 */
public interface ScheduleItem {
}
