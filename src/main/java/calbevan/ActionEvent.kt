package calbevan

/**
 * The action handed to ActionListener.onAction.
 */
class ActionEvent
