;; Robotito spins its radar, turns to each robot it scans and rams it, firing its hardest, and
;; keeps firing while it pushes a robot in front of it.

(defrule search
  (NewTurn)
  =>
  (store AdjustRadarForRobotTurn TRUE)
  (store TurnRadarRight 45))

(defrule ram
  (ScannedRobotEvent (Bearing ?b) (Distance ?d))
  =>
  (store TurnRight ?b)
  (store Ahead (+ ?d 20))
  (store Fire 3))

(defrule push
  (HitRobotEvent (Bearing ?b))
  (test (< ?b 10))
  (test (> ?b -10))
  =>
  (store Fire 3))
