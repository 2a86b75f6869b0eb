;; Robotita circles slowly the other way, turns its gun onto each robot it scans and fires, fires
;; harder while its energy is high, speeds up when it is hit, and says who is out.

(defrule drive
  (NewTurn)
  =>
  (store MaxVelocity 5)
  (store Ahead 100)
  (store TurnLeft 10)
  (store TurnGunLeft 20))

(defrule aim
  (ScannedRobotEvent (Bearing ?b))
  (Heading ?h)
  (GunHeading ?g)
  =>
  (store TurnGunRight (- (+ ?h ?b) ?g))
  (store Fire 1))

(defrule fire-hard
  (ScannedRobotEvent)
  (Energy ?e)
  (test (> ?e 50))
  =>
  (store Fire 3))

(defrule dodge
  (HitByBulletEvent)
  =>
  (store MaxVelocity 8))

(defrule obituary
  (RobotDeathEvent (Name ?n))
  =>
  (printout ROBOCODEOUT ?n " is out" crlf))
