package com.fendevel.book.entity;

parcelable QTBook;
