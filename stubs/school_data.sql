-- The start's data: one student, S1001 of class 5A in 2025-26, with days in June and July, and
-- three small images of the class.
insert into tblcompanymaster values ('2025-26', 1);
insert into tbladmissionfeemaster values ('S1001', '2025-26', '5A');
insert into tblstudentattendencedetails values
    ('S1001','2025-26','June','2025-06-02','P'),
    ('S1001','2025-26','June','2025-06-03','P'),
    ('S1001','2025-26','June','2025-06-04','A'),
    ('S1001','2025-26','June','2025-06-05','P'),
    ('S1001','2025-26','June','2025-06-06','P'),
    ('S1001','2025-26','June','2025-06-07','P'),
    ('S1001','2025-26','July','2025-07-01','P'),
    ('S1001','2025-26','July','2025-07-02','A'),
    ('S1001','2025-26','July','2025-07-03','P'),
    ('S1001','2025-26','July','2025-07-04','P');
insert into Images values
    ('annual-day.png', '5A', 'iVBORw0KGgoAAAANSUhEUgAAACgAAAAeCAIAAADRv8uKAAAAK0lEQVR42u3NMQ0AAAgDsMmZfxXIQgYcTfo3056IWCwWi8VisVgsFov/xguJMCDM5ZJgJgAAAABJRU5ErkJggg==', '2026-01-20 10:00:00'),
    ('sports-day.png', '5A', 'iVBORw0KGgoAAAANSUhEUgAAAB4AAAAUCAIAAAAVyRqTAAAAH0lEQVR42mPQWKBBI8QwavSo0aNGjxo9avSo0UPRaAD/PTKfSHY2rgAAAABJRU5ErkJggg==', '2026-01-10 10:00:00'),
    ('science-fair.png', '5A', 'iVBORw0KGgoAAAANSUhEUgAAABQAAAAKCAIAAAA7N+mxAAAAFUlEQVR42mPQ0DhBNmIY1TyqmRACADNe2sFhwDSQAAAAAElFTkSuQmCC', '2025-12-05 10:00:00');
