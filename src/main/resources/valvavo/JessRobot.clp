;; Templates of the event facts that JessRobot fills by slot name. NewTurn, the turn state such as
;; (Energy 100.0) and the events with no slots are ordered facts.

(deftemplate BulletHitEvent (slot Energy) (slot Name))
(deftemplate HitByBulletEvent (slot Bearing) (slot BearingRadians) (slot Heading) (slot HeadingRadians)
  (slot Name) (slot Power) (slot Velocity))
(deftemplate HitRobotEvent (slot Bearing) (slot BearingRadians) (slot Energy) (slot MyFault) (slot Name))
(deftemplate HitWallEvent (slot Bearing) (slot BearingRadians))
(deftemplate RobotDeathEvent (slot Name))
(deftemplate ScannedRobotEvent (slot Bearing) (slot BearingRadians) (slot Energy) (slot Distance)
  (slot Heading) (slot HeadingRadians) (slot Name) (slot Velocity))
