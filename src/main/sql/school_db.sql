-- The school database's tables, with the columns that the app reads (T-SQL).
create table tblcompanymaster (
    companycode nvarchar(20) not null,
    isselected bit not null
);
create table tbladmissionfeemaster (
    Applicant_type nvarchar(50) not null,
    Acadmic_Year nvarchar(20) not null,
    class_name nvarchar(50)
);
create table tblstudentattendencedetails (
    StudentCode nvarchar(50) not null,
    Acadmic_year nvarchar(20) not null,
    AttendenceMonth nvarchar(20) not null,
    AttendenceDate date not null,
    Present nvarchar(1)
);
create table Images (
    name nvarchar(100) not null,
    batch nvarchar(50) not null,
    allimages nvarchar(max),
    CreatedOn datetime not null
);
